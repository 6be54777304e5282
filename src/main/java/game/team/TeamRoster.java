/*
 * Maintains an ordered party of RoomUser entries: a Vector of id strings fixes the order and a
 * Hashtable maps each id to its RoomUser, so the two must always hold the same ids.
 * updatePositions runs on each step of the first member: that member gets the new move target, and
 * any follower more than one tile from the member ahead is moved onto that member's previous tile,
 * with a bit set in moveFlags for its index. moveMember handles one member leaving or the whole
 * party disbanding. It reorders followers, removes the leaver, dissolves a party that drops to one
 * member, updates the team panel and notices, and hands movement back to the GridMover when the
 * local squad is alone again.
 */
package game.team;

import game.battle.SceneController;
import game.battle.RoomUser;
import game.battle.Squad;
import game.battle.GridMover;
import af.logs.SelectArrow;
import app.map.BattleScene;
import app.game4.GameMain;
import app.ui.team.TeamPanel;
import app.ui.team.TeamScreen;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TeamRoster {

	/**
	 * Party order as id strings, parallel to members; index 0 is the id getLeaderId parses and the
	 * member updatePositions steers directly.
	 */
	private Vector keys;
	private Hashtable members;
	/**
	 * Bit i set means the follower at index i was moved to catch up by updatePositions;
	 * shiftMembers moves such bits down one index when members shift forward.
	 */
	public byte moveFlags;
	
	public TeamRoster() {
		keys = new Vector();
		members = new Hashtable();
	}

	/**
	 * Walks from the last member down to startIndex + 1 and sends each one to the tile and state
	 * of the member just ahead, so everyone behind the leaver closes the gap before it is removed.
	 */
	private void shiftMembers(String fromId, String toId, byte startIndex) {
		for (int i = memberOf(fromId).roomGroup
				.getMemberCount() - 1; i > startIndex; i--) {
			String currMemberId = ""
					+ memberOf(fromId).roomGroup
							.getMemberAt(i).userId;
			String prevMemberId = ""
					+ memberOf(fromId).roomGroup
							.getMemberAt(i - 1).userId;
			memberOf(currMemberId).setMoveTarget(
					memberOf(prevMemberId).tileY,
					memberOf(prevMemberId).tileX,
					memberOf(prevMemberId).state,
					3);

			// Carries the flag along with the shift, for example a set bit 3 becomes bit 2 when
			// member 3 takes the place of member 2.
			if ((memberOf(currMemberId).roomGroup.moveFlags & (1 << i)) > 0) {
				memberOf(currMemberId).roomGroup.clearMoveFlag(i);
				memberOf(currMemberId).roomGroup.setMoveFlag(i - 1);
			}
		}
	}

	/**
	 * Picks a direction code from two positions, testing columns before rows: (2,5) to (3,5) gives
	 * 4, (3,5) to (3,4) gives 3, and equal positions give 5.
	 */
	private byte directionOf(int currCol, int currRow, int nextCol, int nextRow) {
		return currCol < nextCol ? (byte) 4
				: currCol > nextCol ? (byte) 1
						: currRow < nextRow ? (byte) 2
								: currRow > nextRow ? (byte) 3
										: (byte) 5;
	}
	
	private RoomUser memberOf(String id) {
		return getMember(id);
	}

		public int getMemberCount() {

			return keys.size();

		}

		public RoomUser getMemberAt(int index) {

			return (RoomUser) members.get(getKeyAt(index));

		}

		public RoomUser getMember(String key) {

			return (RoomUser) members.get(key);

		}

		/**
		 * Synchronized with getKeyAt and removeMemberAt, so the roster cannot be edited by those
		 * methods halfway through a pass.
		 */
		public synchronized void updatePositions(int curCol, int curRow,
				int nextCol, int nextRow) {
			RoomUser prevMb = null;
			byte index = 0;
			while (index < getMemberCount()) {
				RoomUser currMb = null;
				if (prevMb == null) {
					currMb = getMemberAt(index);
					if (currMb != null) {
						currMb.setMoveTarget(curCol, curRow, nextCol, nextRow);
					}
				} else {
					// Followers are read by index in key order, and each one is compared with the
					// member read just before it.
					currMb = getMemberAt(index);
					// A key without a member means the roster is out of sync. Every known member
					// is detached and removed from SceneController.entities, then the first member
					// sends a request with the first key. That key is parsed before the loop
					// because the loop does not change keys.
					if (currMb == null) {
						if (getMemberAt(0) != null) {
							int key = Integer.parseInt(getKeyAt(0));
							for (int i = 0; i < getMemberCount(); i++) {
								RoomUser rMb = getMemberAt(i);
								if (rMb != null) {
									rMb.roomGroup = null;
									BattleScene.player.clearCaches();
									SceneController.entities
											.remove(rMb.getName());
								}
							}
							getMemberAt(0).sendRequest(key);
						}
						return;
					}

					// Manhattan distance of top/left between neighbours, for example prev (4,6)
					// and curr (4,8) gives 2, so curr is moved; adjacent members (distance 1) stay
					// put.
					if (Math.abs(prevMb.getTop() - currMb.getTop())
							+ Math.abs(prevMb.getLeft() - currMb.getLeft()) > 1) {
						byte direction = directionOf(prevMb.previousTileY,
								prevMb.previousTileX, currMb.tileY,
								currMb.tileX);
						currMb.moveTo(prevMb.previousTileY,
								prevMb.previousTileX, direction, (byte) nextRow);
						// Records that this index was repositioned this pass.
						moveFlags |= 1 << index;
					}
				}
				index++;
				prevMb = currMb;
			}
		}
		
		/**
		 * currMemeber is the id whose roomGroup is edited and nextMember the id leaving; equal ids
		 * mean the whole party is disbanded instead.
		 */
		public void moveMember(int currMemeber, int nextMember, Squad squad, GridMover gridMover, boolean forwardTail, TeamPanel yxScreen) {
			
			String currMemberId = String.valueOf(currMemeber);
			String nextMemberId = String.valueOf(nextMember);
			if (nextMember != currMemeber) {
				byte index = 0;
				// Finds the leaver's position in this roster's key order; if it is not found,
				// index stays 0, so shifting and removal apply to the first slot.
				for (int i = 0; i < memberOf(currMemberId).roomGroup
						.getMemberCount(); i++) {
					if (nextMember == getMemberAt(i).userId) {
						index = (byte) i;
						break;
					}
				}
				if(!forwardTail) {
					// With forwardTail false, the members behind the leaver are retargeted before
					// the removal changes indices.
					shiftMembers(currMemberId, nextMemberId, index);
				}
				memberOf(currMemberId).roomGroup.memberOf(
						nextMemberId);
				
				//移除队员(如果在本队中，提示其退出队伍)
				if(squad.roomGroup!=null&&squad.roomGroup.getMembers().containsKey(nextMemberId)) {
					
					// The local player gets no "left the party" notice for its own departure.
					if(BattleScene.player.userId!=nextMember)
					TeamScreen.toolbarButton.addSystemNotice(0x40,"","\u00A4FFFFFF"+memberOf(nextMemberId).name+" \u00A4FFCC33退出队伍!");
					if(nextMember == squad.userId) {
						if(yxScreen!=null){
							for (int i = 0; i < squad.roomGroup.getMemberCount(); i++) {
								yxScreen.removeMember(squad.roomGroup.getMemberAt(i).userId);
							}
						}
						
					}else{
						if(yxScreen!=null){
							yxScreen.removeMember(memberOf(nextMemberId).userId);
						}	
					}
					
				}
				
				// The leaver is detached here while it can still be looked up; the removal below
				// drops its entry from the group's table.
				memberOf(nextMemberId).roomGroup = null;
				
				//移除该组员
				memberOf(currMemberId).roomGroup.removeMemberAt(index);
				// Command 0xBB is sent once when the party is down to one member or when the local
				// squad itself left.
				if(memberOf(currMemberId).roomGroup.getMemberCount()==1||nextMember == squad.userId) {
					try {
						GameMain.screenFont.sendCommand((byte) 0xBB);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				//如果组队人数变为1个人，则解散该队伍
				if(memberOf(currMemberId).roomGroup.getMemberCount()==1) {
					System.out.println(squad.userId+" role.key队伍只有1人"+currMemeber);
					// Dissolving a one-member party: the remaining member loses its tag and its
					// group, whose keys and table are both emptied, because clearKeys and
					// clearMembers each reset only one of the two.
					RoomUser curr = memberOf(currMemberId);
					curr.setTag((SelectArrow)null);
					curr.roomGroup.clearKeys();
					curr.roomGroup.clearMembers();
					curr.roomGroup = null;
					// Only when the survivor is the local squad does it get its GridMover back,
					// the panel reset and the disband notice.
					if(squad.userId==currMemeber) {
						
						squad.setTag((SelectArrow)null);
						gridMover.setUnit(squad);
						squad.setController(gridMover);
						
						//清除UI
						if(yxScreen!=null) yxScreen.reset();
						TeamScreen.toolbarButton.addSystemNotice(64,"","队伍已解散！");
						squad.roomGroup = null;
					}
				}
				
				//离开的是自己，重新绑定移动控制
				if(nextMember == squad.userId) {
					// The local squad left someone else's party, so it is bound to the GridMover
					// again and moves on its own.
					gridMover.setUnit(squad);
					squad.setController(gridMover);
				}
				
			}else{
				// 解散整个队伍
				
				//清除队员UI
				if(squad.roomGroup!=null&&squad.roomGroup.getMembers().containsKey(nextMemberId)) {
					// Every panel entry is removed before the reset, using the squad's group while
					// it is still attached.
					if(yxScreen!=null){
						for (int i = 0; i < squad.roomGroup.getMemberCount(); i++) {
							yxScreen.removeMember(squad.roomGroup.getMemberAt(i).userId);
						}
					}
					if(yxScreen!=null) yxScreen.reset();
					TeamScreen.toolbarButton.addSystemNotice(64,"","队伍已解散！");
				}
				
				//清除取消追踪
				memberOf(currMemberId).setTag((SelectArrow)null);
				
				// 自己是队首时恢复移动控制
				if(squad.roomGroup!=null&&squad.roomGroup.getMemberAt(0).userId==nextMember) {
					// When the local squad was the leader, control returns to the GridMover and
					// any pending move is dropped.
					gridMover.setUnit(squad);
					squad.setController(gridMover);
					squad.setTag((SelectArrow)null);
					squad.setPendingMove(false);
					try {
						GameMain.screenFont.sendCommand((byte) 0xBB);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				
				//处理组员数据都等于null
				Enumeration er =  getMembers().elements();
				// Detaches every member still in the table, so no RoomUser keeps a reference to
				// the disbanded group.
				while(er.hasMoreElements()){
					((RoomUser)er.nextElement()).roomGroup = null;
				}
			}
			
			
		}


		/**
		 * The entry is taken from table under the same key, and the key is appended only if it is
		 * not already in the order list; Hashtable.put throws NullPointerException if table has no
		 * value for that key.
		 */
		public void addMemberFromTable(int key, Hashtable table) {
			if (!members.containsKey(String.valueOf(key))) {
				if (!hasMemberKey(String.valueOf(key))) {
					keys.addElement(String.valueOf(key));
				}
				members.put(String.valueOf(key), table.get(String
						.valueOf(key)));
			}
		}

		/**
		 * Duplicates are checked against the member table only, unlike addMemberFromTable, which
		 * also checks keys.
		 */
		public void addMember(RoomUser rMb) {
			if (!members.containsKey(String.valueOf(rMb.userId))) {
				keys.addElement(String.valueOf(rMb.userId));
				members.put(String.valueOf(rMb.userId), rMb);
			}
		}

		public void addMemberByKey(String str, Hashtable table) {
			if (!members.containsKey(str)) {
				keys.addElement(str);
				members.put(str, table.get(str));
			}
		}

		/**
		 * Guards only against an empty list; an index at or past the size still throws from
		 * Vector.elementAt.
		 */
		public boolean isKeyAt(int index, String key) {
			return keys != null && !keys.isEmpty() && getKeyAt(index).equals(key);
		}

		public synchronized String getKeyAt(int index) {
			return (String) keys.elementAt(index);
		}

		public Hashtable getMembers() {

			return members;

		}

		/**
		 * Linear scan over keys using String.equals, so cost grows with party size.
		 */
		public boolean hasMemberKey(String key) {

			boolean b = false;

			if (keys != null) {

				for (int i = 0; i < getMemberCount(); i++) {

					if (getKeyAt(i).equals(key)) {

						return true;
					}
				}
			}

			return b;

		}

		public void clearKeys() {
			keys.removeAllElements();
		}

		/**
		 * Indices after the removed one shift down by one; the key must be read before
		 * keys.removeElementAt, because members is looked up by that key.
		 */
		public synchronized void removeMemberAt(int index) {
			getMemberAt(index).rotation = 0;
			members.remove(getKeyAt(index));
			keys.removeElementAt(index);
		}

		public void clearMembers() {
			members.clear();
		}

		/**
		 * Clears bit index only if it is set, for example 0b0110 with index 2 becomes 0b0010 and a
		 * clear bit is left unchanged.
		 */
		public void clearMoveFlag(int index) {
			if ((moveFlags & (1 << index)) > 0) {
				moveFlags ^= 1 << index;
			}
		}

		/**
		 * Throws NoSuchElementException when keys is empty and NumberFormatException when the
		 * first key is not numeric.
		 */
		public int getLeaderId() {
			return Integer.parseInt((String)keys.firstElement());
		}

		public void setMoveFlag(int index) {
			moveFlags |= 1 << index;
		}
	
	
}
