/*
 * Client side of the arena queue. The static request methods send command 222 with a one-byte
 * sub-code, and handle decodes the server's replies for that command into static season and match
 * state that the getters read. A reply of type 2 opens a confirm screen held in currentMatch.
 * Confirming replaces it with a waiting screen. A reply of type 3 removes whichever screen
 * currentMatch holds and clears the timing and ready state. setCallback registers a listener that
 * runs when a score-and-rank reply arrives. The private screens are inner classes so they can
 * reach currentMatch and call the request methods.
 */
package app.arena;

import app.audio.SoundEffects;
import app.ui.listener3.Callback;
import app.character.dialog.TitledPanel;
import app.battle6.Fonts;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.quest.BaseQuestScreen;
import app.sprite.ModeSprite;
import app.ui.PanelFrame;
import app.effects2.TextEffect;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ArenaHandler implements MessageHandler {
	
	   private static int seasonId;

	    private static int roundCount;

	    private static int points;

	    private static int rankScore;

	    private static int entries;

	    private static int wins;

	    /**
	     * Read as a signed byte, so it ranges from -128 to 127; getBonus adds it to extraBonus.
	     */
	    private static byte baseBonus;

	    private static int extraBonus;

	    /**
	     * Filled from the status reply; reset and the match-end reply set it back to 0.
	     */
	    private static long endTime;

	    private static boolean matchReady;
	    
	    /**
	     * Unlike the other state, this is per instance: the confirm or waiting screen shown for
	     * the current match, or null.
	     */
	    private Component currentMatch;

	    /**
	     * score and rank each arrive as a single signed byte in reply type 6.
	     */
	    private static int score;

	    private static int rank;

	    /**
	     * Set to the local clock when an enroll reply reports success; reset and the match-end
	     * reply set it back to 0.
	     */
	    private static long startTime;

	    private static Callback pendingCallback;
	    
    public static void setCallback(Callback callback) {
        pendingCallback = callback;
    }

    
    /**
     * Clears the timing and ready state only; the season figures and currentMatch are left as they
     * are.
     */
    public static void reset() {
        endTime = 0;
        startTime = 0;
        matchReady = false;
    }

    
    public static void clearCallback() {
        pendingCallback = null;
    }

    
    public static long getStartTime() {
        return startTime;
    }

    
    public static int getSeasonId() {
        return seasonId;
    }


    
    public static int getRoundCount() {
        return roundCount;
    }

    
    public static int getPoints() {
        return points;
    }
    
    public static int getRankScore() {
        return rankScore;
    }

    
    public static long getEndTime() {
        return endTime;
    }

    
    public static int getEntries() {
        return entries;
    }

    
    public static int getWins() {
        return wins;
    }

    
    /**
     * The byte is widened before the add, so a negative baseBonus lowers the sum; e.g. baseBonus 5
     * with extraBonus 20 gives 25.
     */
    public static int getBonus() {
        return baseBonus + extraBonus;
    }

    
    public static boolean isMatchReady() {
        return matchReady;
    }

    
    public static int getScore() {
        return score;
    }

    
    public static int getRank() {
        return rank;
    }

    
    /**
     * Each request method sends command 222 with sub-code 0, 1, 2 or 3. A send IOException is only
     * printed, so callers get no sign of failure.
     */
    public static void requestEnroll() {
        try {
        	GameMain.screenFont.sendCommandWithValue((byte) 222, (byte) 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    public static void requestCancel() {
        try {
        	GameMain.screenFont.sendCommandWithValue((byte) 222, (byte) 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    public static void requestLeave() {
        try {
        	GameMain.screenFont.sendCommandWithValue((byte) 222, (byte) 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    public static void requestRematch() {
        try {
        	GameMain.screenFont.sendCommandWithValue((byte) 222, (byte) 3);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	@Override
	public String prepare() {
		// Returns the command id as text, the same 222 the request methods send.
		return String.valueOf(222);
	}

	@Override
	public void handle(ByteArrayInputStream bais) {
		// Every read advances the stream, so the reads must follow the server's byte order
		// exactly. Any exception, including reading past the end, is printed and the rest of the
		// message is dropped; close is then skipped.
		try {
		   ExtendedDataInput edi = new ExtendedDataInput(bais);
	       // The first byte picks the reply type; the bytes after it are that type's payload.
	       switch (edi.readByte()) {
	            case 0:
	                // Enroll result: 0 records the local time queueing began, 1 to 6 each
	                // broadcast a failure text, and other codes are ignored.
	                switch (edi.readByte()) {
	                    case 0:
	                        startTime = System.currentTimeMillis();
	                        break;
	                    case 1:
	                        Fonts.broadcastMessage("参加失败", 2);
	                        break;
	                    case 2:
	                        Fonts.broadcastMessage("您已经在角斗场队列之中", 2);
	                        break;
	                    case 3:
	                        Fonts.broadcastMessage("参加角斗场次数耗尽", 2);
	                        break;
	                    case 4:
	                        Fonts.broadcastMessage("您的等级不足，无法参加角斗场比赛", 2);
	                        break;
	                    case 5:
	                        Fonts.broadcastMessage("不可组队参加角斗场比赛", 2);
	                        break;
	                    case 6:
	                        Fonts.broadcastMessage("角斗场暂未开启，开启时间请查阅活动说明", 2);
	                        break;
	                    default:
						break;
	                }
	                break;
	            case 1:
	                // Status snapshot, read only when the status byte is 0. The nine fields come
	                // in this fixed order; any change here misaligns every later value.
	                if (edi.readByte() == 0) {
	                    seasonId = edi.readInt();
	                    roundCount = edi.readInt();
	                    points = edi.readInt();
	                    rankScore = edi.readInt();
	                    endTime = edi.readLong();
	                    entries = edi.readInt();
	                    wins = edi.readInt();
	                    baseBonus = edi.readByte();
	                    extraBonus = edi.readInt();
	                }
	                break;
	            case 2:
	                // Match offer: the long goes to the confirm screen, which treats it as a
	                // countdown length in milliseconds. An existing screen is reused, so a
	                // repeated offer keeps the first countdown.
	                long expireTime = edi.readLong();
	                if (currentMatch == null) {
	                    currentMatch = new MatchConfirmScreen(expireTime);
	                }
	                GameMain.pushScreen(currentMatch);
	                break;
	            case 3:
	                // Match end: both fields are read first, so the stream stays aligned even when
	                // the result code is unknown.
	                byte result = edi.readByte();
	                String canceller = edi.readUTF();
	                // Removes the confirm or waiting screen, then clears currentMatch and the same
	                // fields reset clears.
	                GameMain.removeScreen(currentMatch);
	                currentMatch = null;
	                endTime = 0;
	                startTime = 0L;
	                matchReady = false;
	                switch (result) {
	                    case 0:
	                    	 GameMain.pushScreen(new TimeoutMatchScreen());
	                        break;
	                    case 1:
	                        // Result 1 shows the cancelled notice only when the canceller's name
	                        // differs from the local character's name.
	                        if (!canceller.equals(BattleScene.player.getCharacterName())) {
	                        	GameMain.pushScreen(new CancelledMatchScreen());
	                        }
	                    default:
						break;
	                }
	                break;
	            case 4:
	                // Any byte other than 1 counts as not ready.
	                matchReady = edi.readByte() == 1;
	                break;
	            case 5:
	                // Purchase result: code 1 opens the recharge screen instead of showing a
	                // message.
	                switch (edi.readByte()) {
	                    case 0:
	                        Fonts.broadcastMessage("购买成功", 2);
	                        break;
	                    case 1:
	                        GameMain.pushScreen(new RechargeScreen(1));
	                        break;
	                    case 2:
	                        Fonts.broadcastMessage("购买数量错误", 2);
	                        break;
	                    default:
						break;
	                }
	                break;
	            case 6:
	                switch (edi.readByte()) {
	                    case 0:
	                        // Both values are stored before the callback runs, so the callback can
	                        // read them through getScore and getRank.
	                        score = edi.readByte();
	                        rank = edi.readByte();
	                        if (pendingCallback != null) {
	                            pendingCallback.onAction();
	                        }
	                        break;
	                    default:
						break;
	                }
	                break;
	            default:
					break;
	       }
	       edi.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Notice shown when the other side cancels. It removes itself once its dialog finishes.
	 */
	private class CancelledMatchScreen extends Component {
        private CancelledDialog dialog;

        
        public CancelledMatchScreen() {
        	dialog = new CancelledDialog(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        
		@Override
		public void press(int x, int y) {
			// Presses reach the dialog only inside its bounds, but every release is forwarded.
			if (dialog.isInside(x, y)) {
                dialog.press(x, y);
            }
		}

		
		@Override
		public void draw(Graphics g) {
			dialog.draw(g);
		}

		
		@Override
		public void release(int x, int y) {
			dialog.release(x, y);
		}
		
		private class CancelledDialog extends TitledPanel {
	        
	        public CancelledDialog(int centerX, int centerY, int align) {
	            super("对方取消了本次比赛，请重新参赛", centerX, centerY, align);
	        }

	        
	        /**
	         * Removes the outer screen itself, through CancelledMatchScreen.this, not just the
	         * dialog.
	         */
	        @Override
	        public void finish() {
	            GameMain.removeScreen(CancelledMatchScreen.this);
	        }
	    }
	}
	
	/**
	 * Same layout as the cancelled notice, but its anonymous dialog plays a sound before removing
	 * the screen.
	 */
	private class TimeoutMatchScreen extends Component {
        private TitledPanel timeoutDialog;

        
        public TimeoutMatchScreen() {
            timeoutDialog = new TitledPanel("等待超时，请重新参赛", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3) {
				
				@Override
				public void finish() {
                    SoundEffects.playSound((byte) 4, 1);
                    GameMain.removeScreen(TimeoutMatchScreen.this);
                }
			};
        }

        
		@Override
		public void press(int x, int y) {
			if (timeoutDialog.isInside(x, y)) {
				timeoutDialog.press(x, y);
			}
		}

		
		@Override
		public void draw(Graphics g) {
			timeoutDialog.draw(g);
		}

		
		@Override
		public void release(int x, int y) {
			timeoutDialog.release(x, y);
		}	
	}
	
	/**
	 * Shown after a match is confirmed, until a match-end reply removes it through currentMatch.
	 */
	private class WaitingRoomScreen extends Component {
	    private PanelFrame spinner = new PanelFrame(128);
	    private ModeSprite statusBar = new ModeSprite(this.spinner.getWidth(), this.spinner.getHeight() >> 1, -452984832);
	    private TextEffect waitLabel = null;

	    
	    public WaitingRoomScreen() {
	    	waitLabel = new TextEffect(Fonts.fontSize20, "等待其他玩家，请稍后...", 16777215);
	    	// The text effect is started once here; draw only places and paints it.
	    	waitLabel.start();
	    }

	    
	    @Override
	    public void draw(Graphics g) {

	    	// Positions are recomputed on every draw, and each layer is placed at the previous
	    	// layer's position, so all three stay stacked at the screen centre.
	    	spinner.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
	        spinner.draw(g);
	        statusBar.place(spinner.getPosX(), spinner.getPosY(), 3);
	        statusBar.draw(g);
	        waitLabel.place(statusBar.getPosX(), statusBar.getPosY(), 3);
	        waitLabel.draw(g);
	    }

	}
	
	 /**
	  * Countdown dialog for a match offer. deadlineMillis is the length of the offer, and
	  * openedMillis is the local time the screen was built.
	  */
	 private class MatchConfirmScreen extends BaseQuestScreen { private long deadlineMillis;
     private long openedMillis;

 public MatchConfirmScreen(long deadlineMillis) {
     super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
     this.deadlineMillis = deadlineMillis;
     openedMillis = System.currentTimeMillis();
 }

 private int getConfirmImage() {
     // Seconds left = (deadline - elapsed) / 1000, truncated and clamped at 0. E.g. a deadline of
     // 15000 with 4200 ms elapsed gives 10800 / 1000 = 10; past the deadline it stays 0.
     return Math.max(0, (int) ((deadlineMillis - (System.currentTimeMillis() - openedMillis)) / 1000L));
 }

 
 @Override
 public void draw(Graphics g) {
     super.draw(g);
     // The font is switched for the countdown text, then set back to the default so later drawing
     // is unaffected.
     g.setFont(Fonts.fontSize24);
     g.setRgb(16777215);
     g.drawText("(剩余准备时间：" + getConfirmImage() + "秒)", getNormalImage().getRight() - 16,
             getNormalImage().getTop() - (Fonts.fontSize24.getLineHeight() >> 1) + 4, 24);
     g.setFont(GameCanvas.defaultFont);
 }

 
 @Override
 protected String getTitle() {
     return "是否进入比赛？";
 }

 
 @Override
 protected void getRight() {
     // Confirm path: the confirm screen is swapped for a waiting screen, which is stored in
     // currentMatch before it is pushed so a later match-end reply removes it; then sub-code 2 is
     // sent.
     GameMain.removeScreen(this);
     currentMatch = null;
     currentMatch = new WaitingRoomScreen();
     GameMain.pushScreen(currentMatch);
     ArenaHandler.requestLeave();
 }

    
     @Override
     protected void onDetach() {
         GameMain.removeScreen(this);
         ArenaHandler.requestRematch();
     }
 }
	
	
}
