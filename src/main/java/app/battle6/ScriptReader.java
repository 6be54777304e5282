/*
 * Holds a whole script in memory and pulls pieces out of it by marker: blue 『』 headings, green
 * headings and [name] blocks. Each piece is cut at the next marker or '[' and stripped of '#'
 * comments. extractValue builds on extractBracketed to read key=value lines, and line ends are
 * found by '\r' throughout.
 */
package app.battle6;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScriptReader {

    private String source;

    public ScriptReader(InputStream pIn) throws IOException {

        // Reads to the end of the stream and decodes it with the platform default charset.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The buffer holds at least 1024 bytes, and the loop reads until -1, so available only
        // sizes the buffer.
        byte[] buf = new byte[Math.max(pIn.available(), 1024)];
        int n;
        while ((n = pIn.read(buf)) != -1) {
            content.write(buf, 0, n);
        }

        source = new String(content.toByteArray());

    }

    public String getContent() {
        return source;
    }

    /*
     * 找到指定section的内容
     */
    public String extractSection(String pName) {

        String section = null;

        StringBuffer vPrefix = new StringBuffer();

        // 蓝色
        vPrefix.append("『¤"); // text
        vPrefix.append("33A1C9"); // color
        vPrefix.append(pName);// name

        vPrefix.append("¤ffffff");

        vPrefix.append("』");

        int start = source.indexOf(vPrefix.toString());

        // A missing heading gives "", unlike extractBracketed, which returns null.
        if (start < 0) {
            section = "";
        } else {

            int next = source.indexOf("『¤33A1C9", vPrefix.length() + start);
            int other = source.indexOf('[', vPrefix.length() + start);
            // The section ends at whichever comes first, the next blue heading or '['. next 40 and
            // other 50 give 40, next -1 and other 50 give 50, other -1 gives next, and both -1
            // give the end of the string.
            int end = (next > other || next == -1) ? other : next;
            end = other == -1 ? next : end;
            end = end < 0 ? source.length() : end;

            // 1.移除以#开头的comment行
            // 2.移除前后的空格或者空行之类字符
            section = removeSection(source.substring(
                    vPrefix.length() + start,
                    end).trim(), "#").trim();
        }

        return section;
    }

    public String extractValue(String pSection, String pKey) {

        String value = null;

        String vPrefix = pKey + "=";

        // pSection names a [bracketed] block, not a blue heading; a missing block or key gives
        // null.
        String content = extractBracketed(pSection);

        if (content == null) {
            return null;
        }

        int start = content.indexOf(vPrefix);

        if (start < 0) {
            value = null;
        } else {

            // The value runs up to the next '\r' or the end of the block and is trimmed, so
            // "hp=10\r\n" yields "10".
            int end = content.indexOf('\r', start);

            if (end < 0) {

                value = content.substring(vPrefix.length() + start).trim();

            } else {

                value = content.substring(vPrefix.length() + start, end)
                        .trim();
            }

        }

        return value;
    }

    /**
     * Same cut and cleanup as extractSection, but with a green marker that has no 『』 around it.
     */
    public String extractGreen(String pName) {

        String section = null;

        StringBuffer vPrefix = new StringBuffer();

        // 绿色
        vPrefix.append("¤"); // text
        vPrefix.append("00b050"); // color
        vPrefix.append(pName);// name

        vPrefix.append("¤ffffff");

        int start = source.indexOf(vPrefix.toString());

        if (start < 0) {
            section = "";
        } else {

            int next = source.indexOf("¤00b050", vPrefix.length() + start);
            int other = source.indexOf('[', vPrefix.length() + start);
            int end = (next > other || next == -1) ? other : next;
            end = other == -1 ? next : end;
            end = end < 0 ? source.length() : end;

            // 1.移除以#开头的comment行
            // 2.移除前后的空格或者空行之类字符
            section = removeSection(source.substring(
                    vPrefix.length() + start,
                    end).trim(), "#").trim();
        }

        return section;
    }

    public String replaceLineBreaks(String pContent, String pLinebreak) {

        StringBuffer buffer = new StringBuffer(pContent);

        String vLinebreak = String.valueOf('\r');

        int index = 0;

        while (buffer.indexOf(vLinebreak, index) != -1) {

            index = buffer.indexOf(vLinebreak, index);

            // Replaces two chars starting at each '\r', the CR and the char after it, so "a\r\nb"
            // with "|" becomes "a|b".
            buffer.replace(index, index + 2, pLinebreak);

            index++;

        }

        return buffer.toString();
    }

    public String extractBracketed(String pName) {

        String section = null;

        StringBuffer vPrefix = new StringBuffer();

        vPrefix.appendCodePoint('[');
        vPrefix.append(pName);
        vPrefix.appendCodePoint(']');

        int start = source.indexOf(vPrefix.toString());

        if (start < 0) {
            section = null;
        } else {

            // The block runs to the next '[' anywhere in the text, so a '[' inside a value also
            // ends it.
            int next = source.indexOf('[', vPrefix.length() + start);

            next = next < 0 ? source.length() : next;

            // 1.移除以#开头的comment行
            // 2.移除前后的空格或者空行之类字符
            section = removeSection(source.substring(
                    vPrefix.length() + start,
                    next).trim(), "#").trim();
        }

        return section;
    }

    /**
     * Deletes from each occurrence of pSection up to, but not including, the next '\r', or to the
     * end if there is none. Text before the marker on the same line stays, so "a=1 #x\r\nb=2"
     * becomes "a=1 \r\nb=2".
     */
    public String removeSection(String pContent, String pSection) {

        StringBuffer buffer = new StringBuffer(pContent);

        String vLinebreak = String.valueOf('\r');

        // Each pass removes the marker it found, so the loop ends once none remain.
        while (buffer.indexOf(pSection) != -1) {

            int from = buffer.indexOf(pSection);
            int to = buffer.indexOf(vLinebreak, from);

            // 最后一行没有换行符时，删除到末尾
            buffer.delete(from, to < 0 ? buffer.length() : to);
        }

        return buffer.toString();
    }

}
