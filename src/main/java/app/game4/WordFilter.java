package app.game4;

import android.util.Log;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ysj.main.GameActivity;

/**
 * 违禁词过滤器
 * 加载并处理违禁词库
 */
public class WordFilter
{
	
	/**
	 * 加载违禁词
	 * 从配置文件加载违禁词列表
	 * @return 违禁词列表
	 */
	private Vector loadWords()
	{
		if (words == null)
		{
			words = new Vector();
			try
			{
				// Loaded once and cached. A failed load leaves an empty, non-null list, so
				// filtering finds nothing from then on.
				InputStream is = GameMain.openFileStream(GameActivity.getInstance() == null || !GameActivity.getInstance().beShield() ? "word.properties" : "codes.properties");
				java.util.Properties props = new java.util.Properties();
				props.load(is);
				Enumeration names = props.propertyNames();
				while (names.hasMoreElements()) 
					words.addElement(names.nextElement());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return words;
	}

	/**
	 * 检查文本是否包含违禁词
	 * @param str 待检查的文本
	 * @return 如果包含违禁词返回true，否则返回false
	 */
	public boolean containsBadWord(String str)
	{
		if (str == null)
			return false;
		try
		{
			words = loadWords();
			int size = words.size();
			for (int i = 0; i < size; i++)
			{
				// Properties reads keys as ISO-8859-1; re-decoding the raw bytes as UTF-8 restores
				// multi-byte words.
				String word = new String(((String)words.elementAt(i)).getBytes("ISO-8859-1"), "UTF-8");
				Log.i("moveber", word);
				if (str.indexOf(word) != -1)
					return true;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将文本中的违禁词替换为**
	 * @param str 待处理的文本
	 * @return 处理后的文本
	 */
	public String maskBadWords(String str)
	{
		if (str == null)
			return null;
		words = loadWords();
		String regWord;
		String newWord = str;
		StringBuffer regex = new StringBuffer();
		int size = words.size();
		if (size == 0)
			return str;
		for (int i = 0; i < size; i++)
			regex.append(Pattern.quote((String)words.elementAt(i)) + "|");

		// An empty word list has returned above, so there is a trailing '|' to strip.
		regex.deleteCharAt(regex.length() - 1);
		try
		{
			regWord = regex.toString();
			regWord = new String(regWord.getBytes("ISO-8859-1"), "UTF-8");
			// Words are quoted and joined as regex alternatives, so regex characters in a
			// word match literally.
			Pattern p = Pattern.compile(regWord);
			Matcher m = p.matcher(str);
			newWord = m.replaceAll("**");
		}
		catch (Exception e)
		{
			// On failure the input text is returned unmasked.
			e.printStackTrace();
		}
		return newWord;
	}
	
	private Vector words;
}
