/*
 * Loads image frames on demand from a packed data file and caches the decoded images. The file
 * starts with an index that maps each frame name to an offset; a frame's bytes are read at that
 * offset plus a base data offset and decoded into an Image. The stream constructor keeps the
 * stream and resets and skips it for each load. The path constructor reads only the index, and
 * each later load reopens the asset. getFrame adds color-adjusted copies, which are cached
 * separately and can be released with release or clearAll.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import io.data.ExtendedDataInput;
import app.engine.GameCanvas;
import app.game4.GameMain;
import javax.graphics.Image;

/**
 * 帧缓存
 */
public class FrameCache {
	/**
	 * Maps each frame name to its offset, stored as a decimal String and parsed back in loadFrame.
	 */
	private Hashtable offsets;
	private Hashtable frames;
	/**
	 * Color-adjusted copies, keyed by the frame name joined with the decimal color value; for
	 * example "hero" with 0x10000000 gives "hero268435456".
	 */
	private Hashtable scaledFrames;
	private ExtendedDataInput dataStream;
	/**
	 * Base position of the frame data, taken from the first int of the file and added to every
	 * index offset.
	 */
	private int dataOffset;
	private String resourcePath;

	/**
	 * Keeps the whole stream for later reads; when it cannot be reset, its remaining bytes are
	 * copied into memory.
	 */
	public FrameCache(InputStream inputStream) throws IOException {
		offsets = new Hashtable();
		frames = new Hashtable();
		scaledFrames = new Hashtable();
		//读取偏移文件
		if (dataStream == null) {
			try {
				// A stream that cannot reset throws here, and the catch branch copies the
				// remaining bytes instead.
				inputStream.reset();
				dataStream = new ExtendedDataInput(inputStream);
				GameCanvas.log("支持reset()");
			} catch (Exception e) {
				// Reads until end of stream, so the copy holds everything that remains.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The buffer holds at least 1024 bytes, or more when available() reports a larger
				// amount.
				byte[] buf = new byte[Math.max(inputStream.available(), 1024)];
				int n;
				while ((n = inputStream.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				byte[] data = bytes.toByteArray();
				inputStream.close();
				dataStream = new ExtendedDataInput(new ByteArrayInputStream(data));
				GameCanvas.log("不支持reset()");
			}
			// read index
			readIndex(dataStream);
		}
	}

	public FrameCache(String indexFile) throws IOException {
		resourcePath = indexFile;
		offsets = new Hashtable();
		frames = new Hashtable();
		scaledFrames = new Hashtable();
		// This local variable hides the field, so the field stays null and loadFrame takes its
		// reopen branch.
		ExtendedDataInput dataStream = new ExtendedDataInput(GameMain.openAssetStream(indexFile));
		readIndex(dataStream);
		dataStream.close();
	}

	/**
	 * Reads an int base offset, a short count, then count pairs of UTF name and int offset. A
	 * repeated name keeps the later offset, and a zero or negative count adds nothing.
	 */
	private final void readIndex(ExtendedDataInput dataStream) throws IOException {
		dataOffset = dataStream.readInt();
		short frameCount = dataStream.readShort();
		for (int f = 0; f < frameCount; f++) {
			offsets.put(dataStream.readUTF(), String.valueOf(dataStream.readInt()));
		}
	}

	private final Image loadFrame(String frameName) throws IOException {
		// The name must be in the index, since a missing key makes parseInt fail; getImage checks
		// this before it calls.
		int offs = Integer.parseInt((String) offsets.get(frameName));
		byte[] data;
		// The kept stream is reset before skipping, so each load starts from the beginning
		// whatever an earlier read left behind.
		if (dataStream == null) {
			ExtendedDataInput dataStream = new ExtendedDataInput(GameMain.openAssetStream(resourcePath));
			// Skips from the start of the file; for example, base 100 and offset 40 skip 140 bytes
			// before the frame's bytes are read.
			dataStream.skip(offs + dataOffset);
			data = dataStream.readByteArray();
			dataStream.close();
		} else {
			//重置
			dataStream.reset();
			//跳过
			dataStream.skip(offs + dataOffset);
			//加载
			data = dataStream.readByteArray();
		}
		Image img = Image.fromBytes(data, 0, data.length);
		// Once cached, later getImage calls return this image without reading again.
		frames.put(frameName, img);
		return img;
	}

	/**
	 * adjustColor packs four signed byte deltas: alpha in bits 24–31, then red, green and blue.
	 * For example, 0x00F00010 gives red -16 and blue +16, and 0 returns the plain frame.
	 */
	public final Image getFrame(String frameName, int adjustColor) {
		if (adjustColor == 0) {
			return getImage(frameName);
		}
		Image img;
		String keyName = frameName + adjustColor;
		if (scaledFrames.containsKey(keyName)) {
			//读取
			img = (Image) scaledFrames.get(keyName);
		} else {
			//加载
			Image frImg = getImage(frameName);
			// A frame that is unknown or fails to load gives null, which is not cached, so a later
			// call tries again.
			if (frImg != null) {
				img = ImageFilter.adjustColor(frImg, (byte) (adjustColor >>> 24 & 0xff), (byte) (adjustColor >>> 16 & 0xff),
						(byte) (adjustColor >>> 8 & 0xff), (byte) (adjustColor & 0xff));
				scaledFrames.put(keyName, img);
			} else {
				img = null;
			}
		}
		return img;
	}

	/**
	 * 卸载所有帧
	 */
	public final void clearAll() {
		// Recycles the base frames; the scaled copies are only removed from their map.
		Enumeration en = frames.elements();
		while (en.hasMoreElements()) {
			((Image) en.nextElement()).recycle();
		}
		frames.clear();
		scaledFrames.clear();
	}

	/**
	 * 卸载帧
	 * 
	 * @param key the name of the image to release
	 */
	public final void release(String key) {
		// Keys are matched exactly in both maps, so releasing a colored copy needs its combined
		// name-and-color key.
		if (frames.containsKey(key)) {
			Image img = (Image) frames.get(key);
			if (img != null) {
				img.recycle();
			}
			frames.remove(key);
		}
		if (scaledFrames.containsKey(key)) {
			Image img = (Image) scaledFrames.get(key);
			if (img != null) {
				img.recycle();
			}
			scaledFrames.remove(key);
		}
	}

	/**
	 * 获取帧
	 */
	public final Image getImage(String key) {
		Image img = null;
		// A cached frame is returned first; a load is tried only for names present in the index.
		if (frames.containsKey(key)) {
			img = (Image) frames.get(key);
		} else if (offsets.containsKey(key)) {
			try {
				// A read failure is swallowed and gives null.
				img = loadFrame(key);
			} catch (IOException e) {
			}
		}
		return img;
	}

	/**
	 * Once the field is null, later loads take the branch that opens resourcePath.
	 */
	public final void closeStream() throws IOException {
		if (dataStream != null) {
			dataStream.close();
			dataStream = null;
			System.gc();
		}
	}
}
