/*
 * Maps an item type to an AnimatedSprite. Most types use the offset-table constructor with a fixed
 * image id and read that id's row from offsetsX and offsetsY. Types 7, 8, 15, 18 and 22 use the
 * int-id constructor without offsets. Several types share an id; for example 2, 9, 10 and 11 all
 * use id 9. Any type not listed returns null, so callers must check for it.
 */
package sprite2;

public class ItemTable {

	private static byte[][] offsetsX = new byte[][] {};
	private static byte[][] offsetsY = new byte[][] {};
	
	public ItemTable() {
	}
	
	// 按类型创建一个动画精灵
	public static AnimatedSprite create(int type) {
		AnimatedSprite sprite = null;
		switch (type) {
		case 21: {
			sprite = new AnimatedSprite((byte) 0, offsetsX[0], offsetsY[0], type);
		}
			break;
		case 2: {
			sprite = new AnimatedSprite((byte) 9, offsetsX[9], offsetsY[9], type);
		}
			break;
		case 3:
		case 5:
		case 20: {
			sprite = new AnimatedSprite((byte) 11, offsetsX[11], offsetsY[11],
					type);
		}
			break;
		case 4: {
			sprite = new AnimatedSprite((byte) 5, offsetsX[5], offsetsY[5], type);
		}
			break;
		case 6: {
			sprite = new AnimatedSprite((byte) 10, offsetsX[10], offsetsY[10],
					type);
		}
			break;
		case 7: {
			// Types 7 and 15 both pass id 1, and the type alone picks the LetterSprite kind, so
			// the id here is only stored.
			sprite = new AnimatedSprite(1, type);
		}
			break;
		case 8:
		case 22: {
			sprite = new AnimatedSprite(10, type);
		}
			break;
		case 9: {
			sprite = new AnimatedSprite((byte) 9, offsetsX[9], offsetsY[9], type);
		}
			break;
		case 10:
		case 11: {
			sprite = new AnimatedSprite((byte) 9, offsetsX[9], offsetsY[9], type);
		}
			break;
		case 12: {
			sprite = new AnimatedSprite((byte) 14, offsetsX[14], offsetsY[14],
					type);
		}
			break;
		case 13:
		case 14: {
			sprite = new AnimatedSprite((byte) 8, offsetsX[8], offsetsY[8], type);
		}
			break;
		case 15: {
			sprite = new AnimatedSprite(1, type);
		}
			break;
		case 18: {
			sprite = new AnimatedSprite(15, type);
		}
			break;
		case 19: {
			sprite = new AnimatedSprite((byte) 11, offsetsX[11], offsetsY[11],
					type);
		}
			break;
		case 16: {
			sprite = new AnimatedSprite((byte) 13, offsetsX[13], offsetsY[13],
					type);
		}
			break;
		case 17: {
			sprite = new AnimatedSprite((byte) 6, offsetsX[6], offsetsY[6], type);
		}
			break;
		case 100: {
			sprite = new AnimatedSprite((byte) 7, offsetsX[7], offsetsY[7], type);
		}
			break;
		}
		return sprite;
	}//(create)
}// (ItemTable)
