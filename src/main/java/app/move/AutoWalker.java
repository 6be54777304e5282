/*
 * DRIVES THE PLAYER SQUAD ALONG A GRID PATH ONE CELL AT A TIME, THEN CARRIES OUT AN INTERACTION
 * WITH A TARGET NPC OR OBJECT. A CALLER SETS A TARGET WITH setTarget, PLUS setMode AND
 * setTargetNpc OR setPendingAction, THEN BUILDS A PATH WITH computePath OR computeRoute. EACH
 * update CALLS tick, WHICH TURNS THE SQUAD AND ISSUES ONE GridMover MOVE PER STATIONARY TICK,
 * WHILE handleMode DECIDES WHEN THE WALK ENDS AND CALLS applyAction OR finishAction, WHICH MAY
 * SEND COMMANDS THROUGH GameMain.screenFont. path, stepIndex, offsetX AND offsetY ARE RESET
 * TOGETHER WHENEVER A NEW PATH STARTS.
 */
package app.move;

import app.dialog.Dialog;
import app.engine.GameCanvas;
import app.game2.GameManager;
import app.game4.GameMain;
import app.map.BattleScene;
import app.map.GameMap;
import game.battle.GridMover;
import game.battle.OffsetPathFinder;
import game.battle.PathFinder;
import game.battle.RoomUser;
import game.battle.Squad;
import af.eating.EatAnimation;
import game.npc.SmokeNpc;
import game.sprite.Renderable;
import game.sprite.effect.Cannon;
import game.ui.panel2.TeleportPanel;
import sprite2.Gesture;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class AutoWalker implements WalkListener {
	public GridMover callback; // BATTLE GRID MOVEMENT LISTENER

	private Squad player; // PLAYER UNIT
	/**
	 * MILLISECONDS DURING WHICH shouldAct RETURNS FALSE AFTER setTimeout; ONLY COMPARED WHILE
	 * lastTime IS NONZERO.
	 */
	private int timeout = 1000; // ACTION TIMEOUT

	/**
	 * EACH ENTRY IS {X, Y, DIRECTION}; tick READS ENTRY stepIndex AND MOVES BY ITS DIRECTION CODE
	 * 1 TO 4. NULL MEANS NO WALK IS IN PROGRESS.
	 */
	private int[][] path; // PATH SEQUENCE

	private int stepIndex; // PATH STEP INDEX

	/**
	 * CHANGED BY ONE FOR EACH STEP tick ISSUES AND ADDED TO PATH ENTRIES BEFORE THEY ARE COMPARED
	 * WITH THE SQUAD TILE; RESET TO ZERO WITH EACH NEW PATH.
	 */
	private byte offsetX; // TRACKED X OFFSET FROM INITIAL POSITION
	private byte offsetY; // TRACKED Y OFFSET FROM INITIAL POSITION

	private RoomUser targetNpc; // TARGET NPC FOLLOW BEHAVIOR
	/**
	 * SELECTS THE BRANCH IN handleMode AND finishAction; 5 ALSO ENABLES checkFollow.
	 */
	private byte mode; // ACTION MODE TYPE

	private Renderable pendingAction; // DEFERRED INTERACTION TARGET

	/**
	 * ZERO MEANS NO PAUSE IS RUNNING; SET BY setTimeout AND CLEARED BY shouldAct ONCE THE PAUSE IS
	 * OVER.
	 */
	private long lastTime; // LAST STEP TIMESTAMP

	/**
	 * 0 BEFORE THE FIRST TURN, 1 RIGHT AFTER tick TURNS THE SQUAD IN PLACE, 2 WHILE STEPS ARE
	 * BEING ISSUED; BACK TO 0 ON A TICK WITHOUT A PATH.
	 */
	private byte phase; // STEP EXECUTION STAGE

	private boolean waiting; // WAITING STATE

	private int waitCounter; // TICK COUNTER FOR WAITING STATE

	public final byte maxStep = 5; // UNUSED CONSTANT

	/**
	 * -1 UNTIL setTarget IS CALLED; targetX HOLDS THE COLUMN AND targetY THE ROW.
	 */
	private short targetX = -1; // TARGET GRID X COORDINATE

	private short targetY = -1; // TARGET GRID Y COORDINATE

	private GameMap game;
	// GLOBAL GAME STATE REFERENCE

	public AutoWalker() {
		// DEFAULT NO-ARG CONSTRUCTOR
	}

	/**
	 * THE NO-ARG CONSTRUCTOR LEAVES player AND game NULL WHILE MOST METHODS DEREFERENCE THEM, SO
	 * THIS CONSTRUCTOR IS THE ONE THAT MAKES THE WALKER USABLE.
	 */
	public AutoWalker(Squad player, GridMover listener, GameMap gameState) {
		// INITIALIZE PLAYER, CALLBACK, AND GAME REFERENCE
		this.player = player;
		callback = listener;
		game = gameState;
	}

	/**
	 * A SEND FAILURE IS ONLY PRINTED; THE CALLER CARRIES ON WITHOUT KNOWING.
	 */
	private void sendByte(byte value) {
		// SEND FACING DIRECTION AS COMMAND 20
		try {
			GameMain.screenFont.sendCommandWithValue((byte) 20, value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * WRITES value THROUGH ExtendedDataOutput INTO A MEMORY BUFFER AND RETURNS THE BYTES WRITTEN;
	 * A FAILED WRITE IS SWALLOWED, SO THE RESULT MAY THEN BE SHORT OR EMPTY.
	 */
	private byte[] intToBytes(int value) {
		// CONVERT INT TO BYTE ARRAY
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ExtendedDataOutput output = new ExtendedDataOutput(buffer);
		try {
			output.writeInt(value);
		} catch (Exception ignored) {
			// NO ACTION
		}
		return buffer.toByteArray();
	}

	private void clearTargetNpc() {
		// CLEAR THE DIALOG OF THE FIRST GROUP 7 OBJECT THAT STILL HAS AN EFFECT
		Enumeration entities = game.getObjects().elements();
		while (entities.hasMoreElements()) {
			Renderable entity = (Renderable) entities.nextElement();
			// THE CAST REQUIRES EVERY GROUP 7 OBJECT TO BE A SmokeNpc; THE BREAK LIMITS THE
			// CLEARING TO THE FIRST MATCH.
			if (entity.getGroup() == 7 && ((SmokeNpc) entity).getEffect() != null) {
				((SmokeNpc) entity).setDialog((Dialog) null);
				break;
			}
		}
	}

	private void tickWait() {
		// COUNT DOWN WAITING STATE, THEN CLEAR GESTURE AND EAT ANIMATION
		if (waiting) {
			waitCounter++;
			// COUNTED IN CALLS OF tickWait, NOT MILLISECONDS: THE WAIT ENDS ON THE 80TH TICK AFTER
			// waiting WAS SET.
			if (waitCounter >= 80) {
				waiting = false;
				waitCounter = 0;
				game.game.removeWeeds();
				BattleScene.player.setGesture((Gesture) null);
				BattleScene.player.setAnimationA((EatAnimation) null);
			}
		}
	}

	private void checkFollow() {
		// UPDATE PATH IF TARGET NPC HAS MOVED
		if (mode == 5 && targetNpc != null
				&& (targetNpc.tileY != targetY || targetNpc.tileX != targetX)) {
			// ONLY IN MODE 5, WITH A TARGET NPC THAT HAS LEFT THE LAST TARGET CELL; THE NPC'S
			// CURRENT CELL BECOMES THE TARGET AND THE WALK IS RE-PLANNED FROM THE SQUAD'S
			// POSITION.
			setTarget(targetNpc.tileY, targetNpc.tileX);
			computePath();
			// NO ROUTE TO THE NPC: FOLLOWING STOPS BY DROPPING targetNpc, AND A TEXT POPUP NAMING
			// THE NPC IS PLACED AT HALF THE SCREEN WIDTH AND HEIGHT.
			if (path == null) {
				String name = targetNpc.name;
				targetNpc = null;
				GameMain.pushScreen(
						new TextPopup("不能跟随”" + name + "“", GameCanvas.screenWidth >> 1,
								GameCanvas.screenHeight >> 1, 200, 80, 3));
			}
		}
	}

	public synchronized void computePath() {
		// CALCULATE PATH TO TARGET POSITION
		byte[][] grid = (byte[][]) null;
		// A TARGET ONE CELL AWAY BY MANHATTAN DISTANCE SKIPS THE PATH FINDER AND USES THE ONE-STEP
		// PATH FROM buildPath; E.G. SQUAD AT X 5, Y 7 WITH TARGET ROW 8, COLUMN 5 GIVES 0 + 1 = 1.
		if (Math.abs(player.tileX - targetX)
				+ Math.abs(player.tileY - targetY) == 1) {
			path = (int[][]) null;
			stepIndex = 0;
			offsetX = 0;
			offsetY = 0;
			byte[][] obstacles = game.getBlockedGrid();
			buildPath(targetY, targetX, obstacles);
		} else {
			PathFinder pathFinder = new PathFinder();
			if (grid == null) {
				grid = game.getBlockedGrid();
			}
			if (grid != null) {
				pathFinder.setGrid(grid);
				// PathFinder WORKS IN GRID COORDINATES, A TILE MINUS THE MAP'S START COLUMN OR ROW
				// MINUS 3, SO TILE 12 WITH START 4 IS GRID CELL 5. A TARGET OUTSIDE THE GRID, OR A
				// NULL GRID, LEAVES path AND THE OFFSETS AS THEY WERE.
				if (pathFinder.isWithinGrid(
						targetY - game.getStartRow() - 3, targetX - game.getStartCol() - 3, 0)) {
					path = (int[][]) null;
					stepIndex = 0;
					offsetX = 0;
					offsetY = 0;
					// GREEDY SEARCH IS OFF ONLY WHEN THE SQUAD'S ROW IS GREATER THAN THE TARGET
					// ROW.
					if (player.tileY > targetY) {
						pathFinder.setGreedy(false);
					} else {
						pathFinder.setGreedy(true);
					}
					pathFinder.findPath(player.tileX - game.getStartCol() - 3,
							player.tileY - game.getStartRow() - 3,
							targetX - game.getStartCol() - 3,
							targetY - game.getStartRow() - 3);
					// CALLERS SUCH AS checkFollow AND StepTimer TREAT A NULL path AFTER THIS CALL
					// AS NO ROUTE.
					path = pathFinder.getPath();
				}
			}
		}
	}

	@Override
	public void onEvent(byte event) {
		// EMPTY EVENT HANDLER
	}

	/**
	 * STARTS A PAUSE: FOR THE NEXT millis MILLISECONDS shouldAct RETURNS FALSE, SO tick NEITHER
	 * MOVES NOR HANDLES MODES.
	 */
	public void setTimeout(int millis) {
		// SET ACTION TIMEOUT
		lastTime = System.currentTimeMillis();
		timeout = millis;
	}

	public void setTarget(int row, int col) {
		// SET TARGET GRID POSITION
		targetY = (short) row;
		targetX = (short) col;
	}

	public void reactToTarget(int row, int col, RoomUser target) {
		// TURN PLAYER AND TARGET TO FACE EACH OTHER
		if (player.tileX != col || player.tileY != row) {
			if (player.tileX == col) {
				if (player.tileY < row) {
					player.setStance(1);
					target.setStance(8);
					sendByte((byte) 1);
				} else {
					player.setStance(4);
					target.setStance(5);
					sendByte((byte) 4);
				}
			} else if (player.tileY == row) {
				if (player.tileX < col) {
					player.setStance(3);
					target.setStance(2);
					sendByte((byte) 3);
				} else {
					player.setStance(2);
					target.setStance(7);
					sendByte((byte) 2);
				}
			}
		}
	}

	public void setTargetNpc(RoomUser npc) {
		// SET TARGET NPC FOR FOLLOW BEHAVIOR
		targetNpc = npc;
	}

	public void setPendingAction(Renderable action) {
		// SET PENDING INTERACTION TARGET
		pendingAction = action;
	}

	/**
	 * RETURNS TRUE ONLY FOR A TARGET ONE CELL AWAY WHOSE obstacles CELL, INDEXED [ROW][COLUMN] IN
	 * GRID COORDINATES, IS NOT POSITIVE. THE SAME-CELL AND OBSTACLE CHECKS RETURN FALSE WITH
	 * this.path UNCHANGED; A MORE DISTANT TARGET SETS IT TO NULL.
	 */
	public boolean buildPath(int targetRow, int targetCol, byte[][] obstacles) {
		// CONSTRUCT ONE-STEP PATH TO AN ADJACENT POSITION
		if (player.tileX == targetCol && player.tileY == targetRow) {
			return false;
		}
		int[][] path = (int[][]) null;
		if (obstacles != null) {
			byte cell = obstacles[targetRow - game.getStartRow() - 3][targetCol
					- game.getStartCol() - 3];
			if (cell > 0) {
				return false;
			}
		}
		if (Math.abs(player.tileX - targetCol)
				+ Math.abs(player.tileY - targetRow) == 1) {
			// ENTRY 0 IS THE SQUAD'S CELL WITH THE DIRECTION TO TAKE: 1 WHEN THE TARGET ROW IS
			// GREATER, 4 WHEN SMALLER, 3 WHEN THE TARGET COLUMN IS GREATER, 2 WHEN SMALLER. E.G.
			// SQUAD AT COLUMN 5, ROW 7 AND TARGET ROW 8, COLUMN 5 GIVES 1. A TWO-ENTRY PATH MEANS
			// ONE STEP IN tick.
			path = new int[2][3];
			path[0][0] = player.tileX;
			path[0][1] = player.tileY;
			if (player.tileX == targetCol) {
				path[1][0] = targetCol;
				path[1][1] = targetRow;
				if (player.tileY < targetRow) {
					path[0][2] = 1;
				} else {
					path[0][2] = 4;
				}
			} else if (player.tileY == targetRow) {
				if (player.tileX < targetCol) {
					path[0][2] = 3;
				} else {
					path[0][2] = 2;
				}
			}
		}
		this.path = path;
		return this.path != null;
	}

	/**
	 * UNLIKE computePath, PLANS IN TILE COORDINATES ON THE MAP CELLS WITH game.cells OVERLAID AT
	 * THE START COLUMN AND ROW, AND ALWAYS RESETS path AND THE OFFSETS BEFORE TAKING WHATEVER
	 * getPath RETURNS.
	 */
	public synchronized void computeRoute() {
		// COMPUTE PATH ROUTE OVER MAP CELLS
		OffsetPathFinder pathFinder = new OffsetPathFinder();
		pathFinder.setCells(game.mapCells);
		pathFinder.setOverlay(game.cells, game.getStartCol(), game.getStartRow());
		path = (int[][]) null;
		stepIndex = 0;
		offsetX = 0;
		offsetY = 0;
		if (player.tileY > targetY) {
			pathFinder.setGreedy(false);
		} else {
			pathFinder.setGreedy(true);
		}
		pathFinder.findPath(player.tileX, player.tileY, targetX, targetY);
		path = pathFinder.getPath();
	}

	public void setMode(int mode) {
		// SET ACTION MODE
		this.mode = (byte) mode;
	}

	/**
	 * LIKE reactToTarget BUT FOR THE PLAYER ONLY AND WITHOUT THE SAME-CELL CHECK: THE SQUAD'S OWN
	 * CELL FALLS INTO THE FIRST BRANCH AND GETS DIRECTION 4, WHILE A DIAGONAL CELL CHANGES
	 * NOTHING.
	 */
	public void reactToMove(int row, int col) {
		// TURN PLAYER TOWARD THE GIVEN CELL
		if (player.tileX == col) {
			if (player.tileY < row) {
				player.setStance(1);
				sendByte((byte) 1);
			} else {
				player.setStance(4);
				sendByte((byte) 4);
			}
		} else if (player.tileY == row) {
			if (player.tileX < col) {
				player.setStance(3);
				sendByte((byte) 3);
			} else {
				player.setStance(2);
				sendByte((byte) 2);
			}
		}
	}

	@Override
	public void onMove(int row, int col) {
		// EMPTY MOVE EVENT HANDLER
	}

	/**
	 * FALSE WHILE A setTimeout PAUSE IS RUNNING. THE FIRST CALL AFTER IT ENDS CLEARS lastTime, SO
	 * LATER CALLS ARE TRUE WITHOUT TIMING; E.G. setTimeout(500) AT 1000 MS GIVES FALSE AT 1300 AND
	 * TRUE FROM 1500 ON.
	 */
	public boolean shouldAct() {
		// CHECK IF ACTION CAN BE EXECUTED
		boolean canAct;
		if (lastTime != 0L && System.currentTimeMillis() - lastTime < timeout) {
			canAct = false;
		} else {
			if (lastTime != 0L) {
				lastTime = 0L;
			}
			canAct = true;
		}

		return canAct;
	}

	public void clearPath() {
		// CLEAR CURRENT PATH
		path = (int[][]) null;
	}

	@Override
	public void onStop(int row, int col) {
		// EMPTY STOP EVENT HANDLER
	}

	public RoomUser getTargetNpc() {
		// RETURN TARGET NPC
		return targetNpc;
	}

	public int[][] getPath() {
		// RETURN CURRENT PATH
		return path;
	}

	// MAIN Tick() METHOD.
	public void tick() throws IOException {
		// MAIN UPDATE LOOP HANDLING MOVEMENT AND ACTIONS
		tickWait();
		// NOTHING HAPPENS IN THIS TICK WHILE A setTimeout PAUSE RUNS OR BattleScene.player IS
		// MOVING.
		if (shouldAct() && BattleScene.player.isStationary()) {
			if (path != null) {
				if (targetNpc != null
						&& (targetNpc.tileY != targetY || targetNpc.tileX != targetX)) {
					// A TARGET NPC IS CHASED HERE IN EVERY MODE: WHEN IT LEAVES THE TARGET CELL
					// THE PATH IS REBUILT TOWARD ITS NEW CELL.
					setTarget(targetNpc.tileY, targetNpc.tileX);
					computePath();
				}
				if (player.isStationary()) {
					// handleMode RUNS BEFORE THE END CHECK AND MAY CLEAR path FIRST, WHICH IS WHY
					// THE NULL CHECK BELOW IS NEEDED.
					handleMode();
					// THE LAST ENTRY IS THE DESTINATION AND NO STEP LEAVES FROM IT: WITH THREE
					// ENTRIES, STEPS LEAVE FROM ENTRIES 0 AND 1 AND THE WALK ENDS WHEN stepIndex
					// REACHES 2, HIDING THE ROUTE MARKER AND CLEARING PRESSED KEYS.
					if (path != null && stepIndex >= path.length - 1) {
						path = (int[][]) null;
						stepIndex = 0;
						if (game.game.pathRoute != null) {
							game.game.pathRoute.setVisible(false);
						}
						GameCanvas.setPressedKeys(0);
					}
				}
			} else {
				phase = 0;
			}
			// STEPS ARE ISSUED ONLY WHEN THE SQUAD'S lastDir IS 0, 3 OR 4, OR WHEN IT HAS AT MOST
			// TWO UNITS.
			if (path != null && (player.lastDir == 0 || player.lastDir == 3
					|| player.lastDir == 4 || player.units.size() <= 2)) {
				// BEFORE THE FIRST STEP THE SQUAD IS TURNED IN PLACE FOR ONE TICK, UNLESS ITS
				// state ALREADY EQUALS THE DIRECTION OR THE DIRECTION PLUS 4; E.G. DIRECTION 3
				// SKIPS THE TURN FOR state 3 OR 7.
				if (phase == 0 && player.isStationary() && stepIndex == 0
						&& player.state != path[stepIndex][2]
						&& player.state != path[stepIndex][2] + 4) {
					player.setStance(path[stepIndex][2]);
					phase = 1;
				} else {
					phase = 2;
					if (phase == 1) {
						phase = 2;
					} else if (phase == 2) {
						// EACH DIRECTION CALLS ONE GridMover METHOD (1 moveRight, 2 moveUp, 3
						// moveDown, 4 moveLeft) AND SHIFTS ONE OFFSET BY ONE. stepIndex ADVANCES
						// WHENEVER THE SQUAD IS STATIONARY, EVEN WHEN callback OR THE SQUAD'S
						// controller IS NULL AND NO MOVE IS SENT.
						switch (path[stepIndex][2]) {
						case 1:
							if (player.isStationary()) {
								if (callback != null && player.controller != null) {
									if (stepIndex == 0) {
									}
									if (path[stepIndex][0] + offsetY == player.tileX
											- game.getStartCol() - 3) {
										if (path[stepIndex][1] + offsetX == player.tileY
												- game.getStartRow() - 3) {
											callback.moveRight();
										} else {
											callback.moveRight();
										}
									} else {
										callback.moveRight();
									}
								}
								offsetX--;
								stepIndex++;
							}
							break;
						case 2:
							if (player.isStationary()) {
								if (callback != null && player.controller != null) {
									if (stepIndex == 0) {
									}
									if (path[stepIndex][0] + offsetY == player.tileX
											- game.getStartCol() - 3) {
										if (path[stepIndex][1] + offsetX == player.tileY
												- game.getStartRow() - 3) {
											callback.moveUp();
										} else {
											callback.moveUp();
										}
									} else {
										callback.moveUp();
									}
								}
								offsetY++;
								stepIndex++;
							}
							break;
						case 3:
							if (player.isStationary()) {
								if (callback != null && player.controller != null) {
									if (stepIndex == 0) {
									}
									if (path[stepIndex][0] + offsetY == player.tileX
											- game.getStartCol() - 3) {
										if (path[stepIndex][1] + offsetX == player.tileY
												- game.getStartRow() - 3) {
											callback.moveDown();
										} else {
											callback.moveDown();
										}
									} else {
										callback.moveDown();
									}
								}
								offsetY--;
								stepIndex++;
							}
							break;
						case 4:
							if (player.isStationary()) {
								if (callback != null && player.controller != null) {
									if (stepIndex == 0) {
									}
									if (path[stepIndex][0] + offsetY == player.tileX
											- game.getStartCol() - 3) {
										if (path[stepIndex][1] + offsetX == player.tileY
												- game.getStartRow() - 3) {
											callback.moveLeft();
										} else {
											callback.moveLeft();
										}
									} else {
										callback.moveLeft();
									}
								}
								offsetX++;
								stepIndex++;
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * RUNS ONLY WITH A PATH. EACH MODE TESTS WHETHER THE SQUAD IS CLOSE ENOUGH, BY MANHATTAN
	 * DISTANCE, TO END THE WALK; OTHERWISE THE PATH IS LEFT FOR tick TO CONTINUE.
	 */
	public synchronized void handleMode() throws IOException {
		// HANDLE ACTION MODES ONCE THE PLAYER STANDS STILL
		if (path != null && (path != null || pendingAction != null || targetNpc != null)) {
			switch (mode) {
			case 0:
				// MODE 0 ACTS ONLY ON THE SECOND-LAST ENTRY OR A ONE-ENTRY PATH, WITH THE NPC AT
				// MOST ONE CELL AWAY; E.G. path.length 4 NEEDS stepIndex 2. MODE 1 BELOW DROPS THE
				// ENTRY TEST AND ACTS ON ANY STEP.
				if ((stepIndex == path.length - 2 || path.length == 1) && targetNpc != null
						&& Math.abs(player.tileX - targetNpc.tileX)
							+ Math.abs(player.tileY - targetNpc.tileY) <= 1) {
					reactToTarget(targetNpc.tileY, targetNpc.tileX, targetNpc);
					finishAction();
				}
				break;
			case 1:
				if (targetNpc != null
						&& Math.abs(player.tileX - targetNpc.tileX)
							+ Math.abs(player.tileY - targetNpc.tileY) <= 1) {
					reactToTarget(targetNpc.tileY, targetNpc.tileX, targetNpc);
					finishAction();
				}
				break;
			case 2:
				// MODE 2 NEEDS THE TARGET CELL EXACTLY ONE CELL AWAY AND FACES IT BEFORE
				// applyAction; MODE 3 ACCEPTS UP TO THREE CELLS AND ACTS WITHOUT TURNING.
				if (pendingAction != null && Math.abs(player.tileX - targetX)
						+ Math.abs(player.tileY - targetY) == 1) {
					stepIndex = 0;
					path = (int[][]) null;
					reactToMove(targetY, targetX);
					applyAction();
				}
				break;
			case 3:
				if (pendingAction != null && Math.abs(player.tileX - targetX)
						+ Math.abs(player.tileY - targetY) <= 3) {
					stepIndex = 0;
					path = (int[][]) null;
					applyAction();
				}
				break;
			case 4:
				// MODE 4 ALSO REQUIRES THE SECOND-LAST ENTRY, THEN FACES THE TARGET CELL AND CALLS
				// finishAction, WHICH IN THIS MODE LOOKS UP pendingAction BY NAME.
				if (stepIndex == path.length - 2 && pendingAction != null
						&& pendingAction != null && Math.abs(player.tileX - targetX)
							+ Math.abs(player.tileY - targetY) == 1) {
					reactToMove(targetY, targetX);
					stepIndex = 0;
					path = (int[][]) null;
					finishAction();
				}
				break;
			case 5:
				// MODE 5 ONLY ENDS THE WALK NEXT TO THE NPC; targetNpc STAYS SET, SO checkFollow
				// CAN START A NEW WALK WHEN THE NPC MOVES.
				if ((stepIndex == path.length - 2 || path.length == 1) && targetNpc != null
						&& Math.abs(player.tileX - targetNpc.tileX)
							+ Math.abs(player.tileY - targetNpc.tileY) <= 1) {
					stepIndex = 0;
					path = (int[][]) null;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * pendingAction MUST HAVE A NAME THAT PARSES AS AN INT, WHICH BECOMES game.selectedId;
	 * OTHERWISE NumberFormatException IS THROWN. GROUPS 5 AND 14, A FLIPPED GROUP 16 Cannon, AND
	 * GROUP 7 NPCS WITH NO EFFECT OR A NONZERO TIME RETURN EARLY; ALL OTHER CASES, UNLISTED GROUPS
	 * INCLUDED, END BY SENDING COMMAND 92 WITH THE ID.
	 */
	public void applyAction() throws IOException {
		// APPLY ACTION BASED ON SELECTED ENTITY TYPE
		game.selectedId = Integer.parseInt(pendingAction.getName());
		if (pendingAction.getGroup() == 4) {
			game.game.selectSmokeNpc(pendingAction);
		} else if (pendingAction.getGroup() == 10
				|| pendingAction.getGroup() == 13
				|| pendingAction.getGroup() == 15) {
			game.game.selectHarvestNpc(pendingAction);
		} else if (pendingAction.getGroup() == 16) {
			if (((Cannon) pendingAction).isFlipped()) {
				return;
			}
		} else if (pendingAction.getGroup() == 14) {
			// a teleport array lists its destinations, asked for with its id
			GameMain.pushScreen(new TeleportPanel(game.selectedId));
			return;
		} else if (pendingAction.getGroup() == 5) {
			game.game.requestFocusEntity();
			return;
		} else if (pendingAction.getGroup() == 7) {
			// WITHOUT AN EFFECT, clearTargetNpc FIRST CLEARS THE DIALOG OF THE FIRST GROUP 7
			// OBJECT THAT HAS ONE, THEN THIS NPC'S DETAILS ARE SHOWN.
			if (((SmokeNpc) pendingAction).getEffect() == null) {
				clearTargetNpc();
				SmokeNpc npc = (SmokeNpc) pendingAction;
				game.game.showBattleResult(
						Integer.parseInt(pendingAction.getName()),
						npc.getItemName(),
						npc.getDesc(),
						npc.getLevel(),
						npc.getTime(),
						npc.getTimer(),
						npc.getSlot());
				return;
			}
			SmokeNpc npc = (SmokeNpc) pendingAction;
			// WITH AN EFFECT, A NONZERO TIME BLOCKS THE ACTION WITH A MESSAGE; ONLY TIME 0 CLEARS
			// THE DIALOG, SELECTS THE NPC AND GOES ON TO COMMAND 92.
			if (npc.getTime() != 0L) {
				GameManager.showMessage("植物尚未成熟!", 0, true);
				return;
			}
			npc.setDialog((Dialog) null);
			game.game.selectSmokeNpc(pendingAction);
		}
		GameManager.showMessage("", 2, false);
		GameMain.screenFont.sendCommandWithData((byte) 92, intToBytes(game.selectedId));
	}

	/**
	 * CLEARS THE WALK, THEN FINDS THE NPC IN game.game'S ENTITY TABLE. MODE 4 USES pendingAction'S
	 * NAME AS THE KEY; EVERY OTHER MODE NEEDS A NON-NULL targetNpc AND USES ITS userId. IF
	 * hasAchievement IS FALSE AND THERE IS NO SPEECH, THE NPC IS FLAGGED, HIGHLIGHTED AND SET
	 * TYPING, BattleScene.player IS DISABLED AND COMMAND 28 IS SENT WITH THE ID. targetNpc IS
	 * CLEARED AT THE END UNLESS SOMETHING THROWS.
	 */
	public void finishAction() throws IOException {
		// FINISH INTERACTION AND APPLY EFFECTS
		stepIndex = 0;
		path = (int[][]) null;
		switch (mode) {
			case 4:
				if (game.game.getEntities().containsKey(pendingAction.getName())) {
					RoomUser npc = (RoomUser) game.game.getEntities().get(pendingAction.getName());
					if (!npc.hasAchievement() && npc.getSpeech() == null) {
						npc.setAchievement(true);
						npc.setHighlighted(true);
						npc.enableTyping();
						BattleScene.player.setEnabled(false);
						GameMain.screenFont.sendCommandWithData((byte) 28, intToBytes(Integer.parseInt(pendingAction.getName())));
					}
				}
				break;
			default:
				if (game.game.getEntities().containsKey(String.valueOf(targetNpc.userId))) {
					// THE LOCAL targetNpc HIDES THE FIELD, SO this.targetNpc SUPPLIES THE ID.
					RoomUser targetNpc = (RoomUser) game.game.getEntities().get(String.valueOf(this.targetNpc.userId));
					if (!targetNpc.hasAchievement() && targetNpc.getSpeech() == null) {
						targetNpc.setAchievement(true);
						targetNpc.setHighlighted(true);
						targetNpc.enableTyping();
						BattleScene.player.setEnabled(false);
						GameMain.screenFont.sendCommandWithData((byte) 28, intToBytes(this.targetNpc.userId));
					}
				}
				break;
		}
		setTargetNpc(null);
	}

	@Override
	public void update() {
		// UPDATE METHOD FOR MAIN LOOP
		try {
			// tick RUNS BEFORE checkFollow; AN EXCEPTION IN tick IS PRINTED AND SKIPS checkFollow
			// FOR THIS CALL.
			tick();
			checkFollow();
		} catch (IOException e) {
			e.printStackTrace();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Squad getPlayer() {
		// RETURN PLAYER UNIT
		return player;
	}
}
