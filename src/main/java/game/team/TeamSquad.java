/*
 * Runs the same ordered-party logic as TeamRoster, but for the secondaryGroup of each RoomUser. A
 * Vector of ids fixes the order and a Hashtable maps ids to members. updatePositions has the first
 * member follow the target and moves lagging followers onto the previous tile of the member ahead,
 * setting moveFlags bits. moveMember removes one member or disbands the group. In contrast to the
 * roster, it touches no UI or movement controller apart from clearing the squad's pending move.
 */
package game.team;

import game.battle.GridMover;
import game.battle.RoomUser;
import game.battle.Squad;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TeamSquad {

	/**
	 * Member order as id strings; the first entry is the member updatePositions steers directly.
	 */
	private Vector keys;
	private Hashtable members;
	/**
	 * Bit i marks that the follower at index i was repositioned; a byte holds bits for indices 0
	 * to 7.
	 */
	public byte moveFlags;
	
	public TeamSquad() {
		keys = new Vector();
		members = new Hashtable();
	}

	/**
	 * Moves each member behind startIndex onto the tile and state of the member ahead, highest
	 * index first, carrying any move flag down one index.
	 */
	private void shiftMembers(String fromId, String toId, byte startIndex) {
		for (int i = memberOf(fromId).secondaryGroup
				.getMemberCount() - 1; i > startIndex; i--) {
			String currMemberId = ""
					+ memberOf(fromId).secondaryGroup
							.getMemberAt(i).userId;
			String prevMemberId = ""
					+ memberOf(fromId).secondaryGroup
							.getMemberAt(i - 1).userId;
			memberOf(currMemberId).setMoveTarget(
					memberOf(prevMemberId).tileY,
					memberOf(prevMemberId).tileX,
					memberOf(prevMemberId).state,
					3);

			if ((memberOf(currMemberId).secondaryGroup.moveFlags & (1 << i)) > 0) {
				memberOf(currMemberId).secondaryGroup.clearMoveFlag(i);
				memberOf(currMemberId).secondaryGroup.setMoveFlag(i - 1);
			}
		}
	}

	/**
	 * Direction code from two positions, with columns tested first: a smaller column gives 4,
	 * larger 1, then a smaller row gives 2, larger 3, and the same tile gives 5.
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
		 * In contrast to TeamRoster, this pass is not synchronized and does not check for missing
		 * members, so every key must have an entry in members.
		 */
		public void updatePositions(int curCol, int curRow,
				int nextCol, int nextRow) {
			RoomUser prevMb = null;
			byte index = 0;
			while (index < getMemberCount()) {
				RoomUser mb = null;
				if (prevMb == null) {
					mb = getMemberAt(index);
					// The first member is retargeted directly, and every later one only reacts to
					// the member before it.
					mb.setMoveTarget(curCol, curRow, nextCol, nextRow);
				} else {
					mb = getMemberAt(index);
					if (Math.abs(prevMb.getTop() - mb.getTop())
							+ Math.abs(prevMb.getLeft() - mb.getLeft()) > 1) {
						byte direction = directionOf(prevMb.previousTileY,
								prevMb.previousTileX, mb.tileY, mb.tileX);
						mb.moveTo(prevMb.previousTileY,
								prevMb.previousTileX, direction, (byte) nextRow);
						moveFlags |= 1 << index;
					}
				}
				index++;
				prevMb = mb;
			}
		}
		
		/**
		 * Equal ids disband the whole group; different ids remove nextMember from currMemeber's
		 * secondaryGroup.
		 */
		public void moveMember(int currMemeber, int nextMember, Squad squad, GridMover gridMover, boolean forwardTail) {
			String currMemberId = String.valueOf(currMemeber);
			String nextMemberId = String.valueOf(nextMember);
			if (nextMember != currMemeber) {
				byte index = 0;
				// The leaver's position is searched in currMemeber's secondaryGroup and defaults
				// to 0 when absent.
				for (int i = 0; i < memberOf(currMemberId).secondaryGroup
						.getMemberCount(); i++) {
					if (nextMember == memberOf(currMemberId).secondaryGroup
							.getMemberAt(i).userId) {
						index = (byte) i;
						break;
					}
				}
				// Followers are shifted forward before the removal, unless forwardTail is set.
				if(!forwardTail) {
					shiftMembers(currMemberId, nextMemberId, index);
				}
				memberOf(currMemberId).secondaryGroup.memberOf(
						nextMemberId);
				
				if(squad.secondaryGroup!=null&&squad.secondaryGroup.getMembers().containsKey(nextMemberId)) {
				}
				// The leaver is detached before its entry leaves the group's table.
				memberOf(nextMemberId).secondaryGroup = null;
				
				//移除该组员
				memberOf(currMemberId).secondaryGroup.removeMemberAt(index);

				//如果组队人数变为1个人，则解散该小队
				if(memberOf(currMemberId).secondaryGroup.getMemberCount()==1) {
					if(squad.userId==currMemeber) {
					}
					// A group left with one member is emptied and detached from both that member
					// and the squad.
					RoomUser curr = memberOf(currMemberId);
					curr.secondaryGroup.clearKeys();
					curr.secondaryGroup.clearMembers();
					curr.secondaryGroup = null;
					squad.secondaryGroup = null;
				}
				
				if(nextMember == squad.userId) {
				
				}
				
			}else{
				// 解散整个小队
				
				if(squad.secondaryGroup!=null&&squad.secondaryGroup.getMembers().containsKey(nextMemberId)) {
				}
				
				// If the squad's group is led by nextMember, the squad's pending move is
				// cancelled.
				if(squad.secondaryGroup!=null&&squad.secondaryGroup.getMemberAt(0).userId==nextMember) {
					
					squad.setPendingMove(false);
					
				}
				
				
				//处理组员数据都等于null
				Enumeration er =  getMembers().elements();
				// Every member left in the table has its secondaryGroup reference cleared.
				while(er.hasMoreElements()){
					((RoomUser)er.nextElement()).secondaryGroup = null;
				}
			}
			
			
		}

		/**
		 * An id already in members is ignored, so the same member is never added twice.
		 */
		public void addMember(RoomUser rMb) {
			if (!members.containsKey(String.valueOf(rMb.userId))) {
				keys.addElement(String.valueOf(rMb.userId));
				members.put(String.valueOf(rMb.userId), rMb);
			}
		}

		public String getKeyAt(int index) {
			return (String) keys.elementAt(index);
		}

		public Hashtable getMembers() {

			return members;

		}

		public void clearKeys() {
			keys.removeAllElements();
		}

		/**
		 * The key is read before it is removed from keys, and later members move down one index.
		 */
		public void removeMemberAt(int index) {
			getMemberAt(index).rotation = 0;
			members.remove(getKeyAt(index));
			keys.removeElementAt(index);
		}

		public void clearMembers() {
			members.clear();
		}

		/**
		 * Clears the bit only when it is set, so calling it on a clear bit changes nothing.
		 */
		public void clearMoveFlag(int index) {
			if ((moveFlags & (1 << index)) > 0) {
				moveFlags ^= 1 << index;
			}
		}

		/**
		 * Sets bit index, for example index 1 turns 0b0100 into 0b0110.
		 */
		public void setMoveFlag(int index) {
			moveFlags |= 1 << index;
		}
	
	
}
