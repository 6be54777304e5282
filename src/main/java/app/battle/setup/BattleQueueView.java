/*
 * Shows a ten-seat battle formation grid in which the player drags team member cards between
 * seats, and exchanges that formation with the server under command 184, which is sent as the byte
 * -72. Building the view registers a reply handler and requests the member list. The handler fills
 * cards with TeamMember data, placing members by SetupScreen.sharedList when BattleScene.player is
 * set, or by a locally stored "BattleQue" record otherwise. onReleased picks a card up into
 * SelectionState and moves it, and release drops or swaps it and rewrites the moved members'
 * sites. sendQueue submits the seats, and saveQueueLocally writes the record the handler reads
 * back.
 */
package app.battle.setup;

import app.battle6.Fonts;
import app.data.RoleData;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.stats.FileStorage;
import app.ui.frame.NinePatch;
import app.ui.listener.ViewListener;
import app.ui.widget.AnimatedFace;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.graphics.Graphics;
import net.prinono.MessageHandler;

/**
 * Seat panels stay at fixed array positions and only their CardView contents move; release and the
 * reply handler keep each TeamMember's site equal to the index of the seat holding its card.
 */
public class BattleQueueView extends Sprite implements ViewListener {

    // True once a queue reply from the server has been handled
    public boolean ready;

    private byte slotSize = 96;

    // 10 card slots shown on the formation panel
    private CharacterPanel[] seats = new CharacterPanel[10];

    // Top-left offsets for the slot grid
    private int seatStartX;
    private int seatStartY;

    // Title listener, used to show the team name
    private SetupScreen.SetupWindow titleListener;

    // Drag state for moving cards
    private SelectionState selection;

    /**
     * A card exists in every seat after construction; the reply handler later gives cards their
     * members and removes the cards left without one.
     */
    public BattleQueueView(int width, int height, SetupScreen.SetupWindow titleListener) {
        // Use the same background image for every card
        ImageLayer layer = new ImageLayer(new NinePatch(loadImage("rect5.png", 5), 90, 110).getImage());
        for (int i = 0; i < 10; i++) {
            // Create an empty card with a seat number
            this.seats[i] = new CharacterPanel(layer, 0, 0, 20, i + 1);
        }
        // Center the whole view on screen
        setRect(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, width, height, 3);
        // Center the 5x2 grid inside the view
        this.seatStartX = (getWidth() - ((this.seats[0].getWidth() + 20) * 4 + this.seats[0].getWidth())) / 2 + 20;
        // For a 300-high view and 110-high cards, (300 - (130 * 2 + 15)) / 2 + 24 = 12 + 24 = 36,
        // because integer division drops the half.
        this.seatStartY = (getHeight() - ((this.seats[0].getHeight() + 20) * 2 + 15)) / 2 + 24;
        // titleListener is assigned before QueueSync is built because the reply handler calls
        // setTitle on it.
        this.titleListener = titleListener;
        this.selection = new SelectionState();
        // Register server messages (ACOM_BATTLEQUE)
        new QueueSync();
    }

    @Override
    public void press(int x, int y) {
    }

    @Override
    public void draw(Graphics graphics) {
        // Lay out the 10 cards in a 5x2 grid and draw them
        for (int i = 0; i < 10; i++) {
            // Column is i % 5 and row is i / 5, so seat 7 sits in column 2 of row 1 at x = left +
            // 2 * (width + 20) + seatStartX and y = top + height + seatStartY. Columns have a 20
            // gap but rows step by the bare card height. Placing on every frame lets the grid
            // follow any move of the view.
            this.seats[i].place(getLeft() + (this.seats[0].getWidth() + 20) * (i % 5) + this.seatStartX, getTop() + (i / 5) * this.seats[0].getHeight() + this.seatStartY, 20);
            this.seats[i].draw(graphics);
        }
        // Draw the dragged card on top
        if (this.selection.getOccupant() != null) {
            this.selection.getOccupant().draw(graphics);
        }
    }

    /**
     * The scan stops at the first seat under the point, so at most one seat receives the card.
     * When nothing is held, the call does nothing.
     */
    @Override
    public void release(int x, int y) {
        // Drop the picked card into a slot, or swap with an occupied slot, or return it
        if (this.selection.getOccupant() != null) {
            boolean placed = false;
            for (int i = 0; i < 10; i++) {
                // The dragged card's own seat was emptied when it was picked up, so dropping it
                // back there takes this empty-seat branch.
                if (this.seats[i].isInside(x, y) && this.seats[i].getCard() == null) {
                    // Drop into an empty slot
                    this.seats[i].setCard(this.selection.getOccupant());
                    ((TeamMember) this.seats[i].getCard().getUnit()).setSite(i);
                    this.selection.clearOccupant();
                    placed = true;
                    break;
                } else if (this.seats[i].isInside(x, y) && this.seats[i].getCard() != null) {
                    // Drop on an occupied slot = swap
                    byte from = this.selection.getSeatIndex();
                    CharacterPanel.CardView held = this.seats[i].getCard();
                    this.seats[i].setCard(this.selection.getOccupant());
                    ((TeamMember) this.seats[i].getCard().getUnit()).setSite(i);
                    this.seats[from].setCard(held);
                    ((TeamMember) this.seats[from].getCard().getUnit()).setSite(from);
                    this.selection.clearOccupant();
                    for (int j = 0; j < 10; j++) {
                        if (this.seats[i].getCard() != null) {
                            System.out.println(i + " ksite " + (int) ((TeamMember) this.seats[i].getCard().getUnit()).getSite());
                        }
                    }
                    placed = true;
                    break;
                }
            }
            // A release outside every seat puts the card back into the seat it came from, which is
            // still empty because nothing else can be dropped while a card is held.
            if (!placed) {
                // No slot hit: return the card to its original seat
                this.seats[this.selection.getSeatIndex()].setCard(this.selection.getOccupant());
                ((TeamMember) this.seats[this.selection.getSeatIndex()].getCard().getUnit()).setSite(this.selection.getSeatIndex());
            }
            // Clearing the occupant ends the drag, so draw stops showing it and the next
            // onReleased picks up a card again.
            this.selection.setOccupant(null);
        }
    }

    /**
     * With nothing held, this picks up the card under the point, empties its seat and records the
     * seat index. A point over an empty seat or a gap does nothing. With a card held, each further
     * call moves it to the point, so it follows the pointer until release.
     */
    @Override
    public void onReleased(int x, int y) {
        // Pick a card on press, or just move it on subsequent drags
        if (this.selection.getOccupant() == null) {
            for (int i = 0; i < 10; i++) {
                if (this.seats[i].isInside(x, y) && this.seats[i].getCard() != null) {
                    this.selection.setOccupant(this.seats[i].getCard());
                    this.selection.setSeatIndex(i);
                    this.seats[i].setCard((CharacterPanel.CardView) null);
                    this.selection.getOccupant().place(x, y, 3);
                    return;
                }
            }
            return;
        }
        this.selection.getOccupant().place(x, y, 3);
    }

    @Override
    public boolean isModal() {
        // Stays false until the reply handler has handled at least one message without an
        // exception.
        return this.ready;
    }

    public void sendQueue() {
        // Send the current formation to the server
        ByteArrayOutputStream fragment = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(fragment);
        // sharedList is rebuilt only when BattleScene.player is set; the handler reads it back to
        // put each member into its last submitted seat.
        if (BattleScene.player != null) {
            // Reset the shared seat list
            SetupScreen.sharedList.removeAllElements();
        }
        try {
            // Count how many slots are filled
            byte filled = 0;
            for (int i = 0; i < this.seats.length; i++) {
                if (this.seats[i].getCard() != null) {
                    filled = (byte) (filled + 1);
                }
            }
            // Layout: byte 2, a byte count, then for each member an int team id and a byte seat in
            // the range 1 to 10. A member with id 5001 in seat 0 is written as int 5001 and byte
            // 1.
            out.writeByte(2);          // type 2 = submit formation
            out.writeByte(filled);     // number of cards
            for (int i = 0; i < this.seats.length; i++) {
                if (this.seats[i].getCard() != null && this.seats[i].getCard().getUnit() != null) {
                    TeamMember member = (TeamMember) this.seats[i].getCard().getUnit();
                    out.writeInt(member.getMp());    // team id
                    out.writeByte(member.getSite() + 1); // seat index
                    if (BattleScene.player != null) {
                        System.out.println(member.teamId + " " + member.getSite());
                        // Sites are stored 0-based here, unlike the 1-based seat byte sent to the
                        // server.
                        SetupScreen.sharedList.addElement(new SeatRecord(member.getMp(), member.getSite()));
                    }
                }
            }
            byte[] payload = fragment.toByteArray();
            // As an unsigned byte, -72 is 184, the same key the reply handler's prepare returns,
            // so the server's answer comes back to that handler.
            GameMain.screenFont.sendCommandWithData((byte) -72, payload);
            fragment.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when BattleScene.player is null, which is the same case in which the reply
     * handler reads the "BattleQue" record back.
     */
    public void saveQueueLocally() {
        // Persist the formation locally
        if (BattleScene.player == null) {
            ByteArrayOutputStream fragment = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(fragment);
            try {
                byte filled = 0;
                for (int i = 0; i < this.seats.length; i++) {
                    if (this.seats[i].getCard() != null) {
                        filled = (byte) (filled + 1);
                    }
                }
                // Layout: byte 3, a byte count, then for each member a byte list index and a byte
                // seat from 1 to 10.
                out.writeByte(3);        // type 3 = save local
                out.writeByte(filled);
                for (int i = 0; i < this.seats.length; i++) {
                    if (this.seats[i].getCard() != null && this.seats[i].getCard().getUnit() != null) {
                        TeamMember member = (TeamMember) this.seats[i].getCard().getUnit();
                        // Members are saved by their position in the last received list, not by
                        // team id, so the restore in the handler matches on that position.
                        out.writeByte(member.getIndex()); // index in the received member list
                        out.writeByte(member.getSite() + 1);
                    }
                }
                FileStorage.writeBytes("BattleQue", fragment.toByteArray(), 1);
                fragment.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries server member data through the RoleData interface. getMp() is the team id, getHp()
     * the type number used for the portrait, getRank() the byte stored as teamType, and getCharacterName()
     * the name.
     */
    public class TeamMember implements RoleData {
        private String name;
        private byte teamType;
        private int rank;
        /**
         * Has no setter; the reply handler assigns it directly, getMp returns it and seat
         * restoring compares it with SeatRecord.teamId.
         */
        private int teamId;
        private boolean inQueue;
        /**
         * Seat index from 0 to 9, written as site + 1 in both sendQueue and saveQueueLocally.
         */
        private byte site;
        /**
         * Position of this member in the received member list, from 0 upward.
         */
        private byte index;

        @Override
        public int getMaxLevel() {
            return 0;
        }

        @Override
        public int getMinLevel() {
            return 0;
        }

        @Override
        public boolean isBoss() {
            return this.inQueue;
        }

        @Override
        public String getCharacterName() {
            return this.name;
        }

        public void setTeamType(byte teamType) {
            this.teamType = teamType;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIndex(int index) {
            // Narrowed to a byte, which holds any list position because the member count itself
            // arrives as a byte.
            this.index = (byte) index;
        }

        public void setSite(int site) {
            this.site = (byte) site;
        }


        @Override
        public int getAttack() {
            return 0;
        }

        @Override
        public int getDefense() {
            return 0;
        }

        @Override
        public int getSpeed() {
            return 0;
        }

        @Override
        public byte getRank() {
            return this.teamType;
        }

        @Override
        public int getHp() {
            return this.rank;
        }

        @Override
        public int getMp() {
            return this.teamId;
        }

        @Override
        public Vector getSkills() {
            return null;
        }

        @Override
        public byte getElement() {
            return 0;
        }

        public byte getSite() {
            return this.site;
        }

        public byte getIndex() {
            return this.index;
        }
    }

    /**
     * A non-null occupant means a drag is in progress; seatIndex is the seat the card left, which
     * is where it goes back on a miss and where a swapped card lands.
     */
    public class SelectionState {
        private byte seatIndex;
        private CharacterPanel.CardView occupant;

        public byte getSeatIndex() {
            return this.seatIndex;
        }

        public void setSeatIndex(int key) {
            this.seatIndex = (byte) key;
        }

        public void setOccupant(CharacterPanel.CardView occupant) {
            this.occupant = occupant;
        }

        public void clearOccupant() {
            this.occupant = null;
        }

        public CharacterPanel.CardView getOccupant() {
            return this.occupant;
        }
    }

    /**
     * One entry of SetupScreen.sharedList added by sendQueue, holding a team id and its 0-based
     * seat.
     */
    public class SeatRecord {
        public int teamId;
        public byte site;

        public SeatRecord(int teamId, byte site) {
            this.teamId = teamId;
            this.site = site;
        }
    }

    /**
     * Built once by the BattleQueueView constructor; its constructor both installs the reply
     * handler and sends the first request.
     */
    private class QueueSync {
        public QueueSync() {
            // Register for server messages when the screen is built
            registerHandler();
        }

        private void registerHandler() {
            // Register message handler for ACOM_BATTLEQUE (command 184)
            try {
                // The handler is registered before the request so that the reply to that request
                // has a handler to reach.
                GameMain.screenFont.registerHandler(new QueueResponseHandler());
                // Subtype 1 is the same subtype the handler treats as the member list reply, so
                // this asks for the team.
                GameMain.screenFont.sendCommandWithValue((byte) -72, (byte) 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class QueueResponseHandler implements MessageHandler {
            @Override
            public String prepare() {
                // The key "184" is also used when unregistering, so this string ties registration
                // and removal together.
                return String.valueOf(184);
            }

            @Override
            public void handle(ByteArrayInputStream payload) {
                try {
                    Vector team = new Vector();
                    Vector savedSeats = new Vector();
                    ExtendedDataInput input = new ExtendedDataInput(payload);
                    byte subtype = input.readByte();
                    System.out.println("GameConfig.ACOM_BATTLEQUE " + (int) subtype);
                    switch (subtype) {
                        case 2:
                            // Reply to the submitted formation
                            subtype = input.readByte();
                            System.out.println("类型2返回 " + subtype);
                            switch (subtype) {
                                case 0:
                                    // Success: close the screen
                                    GameMain.screenFont.unregisterHandler(prepare());
                                    GameMain.pushScreen((Component) null);
                                    break;
                                // For codes 1 to 4 a message is shown and the screen stays open,
                                // so the player can rearrange and submit again.
                                case 1:
                                    Fonts.broadcastMessage("数量超过上限！", 1);
                                    break;
                                case 2:
                                    Fonts.broadcastMessage("座位号错误！", 1);
                                    break;
                                case 3:
                                    Fonts.broadcastMessage("座位号重复！", 1);
                                    break;
                                case 4:
                                    Fonts.broadcastMessage("您不是队长！", 1);
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            // Team member list
                            byte count = input.readByte();
                            for (int i = 0; i < count; i++) {
                                int itemKey = input.readInt();
                                String name = input.readUTF();
                                input.readUTF();
                                int tamType = input.readInt();
                                byte tId = input.readByte();
                                TeamMember bt = new TeamMember();
                                bt.setTeamType(tId);
                                bt.setName(name);
                                bt.setRank(tamType);
                                bt.teamId = itemKey;
                                // The list position i is what saveQueueLocally stores and the
                                // local restore matches against.
                                bt.setIndex(i);
                                if (BattleScene.player != null) {
                                    // When saved records exist, members are matched by team id and
                                    // put in their recorded seat. Members without a match stay in
                                    // team and are spread into free seats after the loop. When
                                    // there are no records, member i simply takes seat i.
                                    if (!SetupScreen.sharedList.isEmpty()) {
                                        System.out.println("team no null");
                                        team.addElement(bt);
                                        // Find original seat for this member
                                        for (int j = SetupScreen.sharedList.size() - 1; j >= 0; j--) {
                                            SeatRecord sc = (SeatRecord) SetupScreen.sharedList.elementAt(j);
                                            if (bt.teamId == sc.teamId) {
                                                System.out.println("bt.siteno" + sc.site);
                                                bt.setSite(sc.site);
                                                AnimatedFace pic = new AnimatedFace(tamType);
                                                BattleQueueView.this.seats[bt.getSite()].getCard().setPortrait(bt);
                                                BattleQueueView.this.seats[bt.getSite()].getCard().setFace(pic);
                                                team.removeElement(bt);
                                                break;
                                            }
                                        }
                                    } else {
                                        bt.setSite(i);
                                        AnimatedFace pic = new AnimatedFace(tamType);
                                        BattleQueueView.this.seats[i].getCard().setPortrait(bt);
                                        BattleQueueView.this.seats[i].getCard().setFace(pic);
                                    }
                                } else {
                                    team.addElement(bt);
                                }
                                // The first member's name, with a fixed suffix, becomes the window
                                // title.
                                if (i == 0) {
                                    BattleQueueView.this.titleListener.setTitle(name + "团队");
                                }
                            }
                            if (BattleScene.player == null) {
                                // Load the local save
                                if (FileStorage.exists("BattleQue")) {
                                    byte[] saved = FileStorage.readBytes("BattleQue", (byte[]) null, 1);
                                    if (saved != null) {
                                        ByteArrayInputStream in = new ByteArrayInputStream(saved);
                                        ExtendedDataInput dis = new ExtendedDataInput(in);
                                        // Skips the type byte that saveQueueLocally writes first.
                                        dis.readByte();
                                        byte localCount = dis.readByte();
                                        for (int i = 0; i < localCount; i++) {
                                            byte localSlotIdx = dis.readByte();
                                            byte localSite = dis.readByte();
                                            System.out.println(i + " rms typexxxxxxxx=2  " + localSlotIdx + " " + localSite);
                                            TeamMember ob = new TeamMember();
                                            ob.setIndex(localSlotIdx);
                                            // Stored seats are 1-based, so 1 is subtracted to get
                                            // the array index.
                                            ob.setSite(localSite - 1);
                                            savedSeats.addElement(ob);
                                        }
                                    }
                                }
                                // Restore as many members as possible by slot index
                                for (int i = savedSeats.size() - 1; i >= 0; i--) {
                                    TeamMember ob = (TeamMember) savedSeats.elementAt(i);
                                    for (int j = team.size() - 1; j >= 0; j--) {
                                        TeamMember member2 = (TeamMember) team.elementAt(j);
                                        if (ob.getIndex() == member2.getIndex()) {
                                            AnimatedFace pic = new AnimatedFace(member2.getHp());
                                            member2.setSite(ob.getSite());
                                            BattleQueueView.this.seats[ob.getSite()].getCard().setPortrait(member2);
                                            BattleQueueView.this.seats[ob.getSite()].getCard().setFace(pic);
                                            savedSeats.removeElement(ob);
                                            team.removeElement(member2);
                                            break;
                                        }
                                    }
                                }
                                // Fill any remaining seats
                                if (!team.isEmpty() && savedSeats.size() > team.size()) {
                                    for (int i = savedSeats.size() - 1; i >= 0; i--) {
                                        TeamMember ob = (TeamMember) savedSeats.elementAt(i);
                                        if (team.isEmpty()) {
                                            break;
                                        }
                                        int j = team.size() - 1;
                                        if (j >= 0) {
                                            TeamMember member2 = (TeamMember) team.elementAt(j);
                                            AnimatedFace pic = new AnimatedFace(member2.getHp());
                                            member2.setSite(ob.getSite());
                                            BattleQueueView.this.seats[ob.getSite()].getCard().setPortrait(member2);
                                            BattleQueueView.this.seats[ob.getSite()].getCard().setFace(pic);
                                            savedSeats.removeElement(ob);
                                            team.removeElement(member2);
                                        }
                                    }
                                } else if (!team.isEmpty() && savedSeats.size() < team.size()) {
                                    for (int i = team.size() - 1; i >= 0; i--) {
                                        TeamMember member2 = (TeamMember) team.elementAt(i);
                                        for (int j = 0; j < BattleQueueView.this.seats.length; j++) {
                                            // A seat is free when its card exists but has no unit,
                                            // since cards already given a member have one.
                                            if (BattleQueueView.this.seats[j].getCard() != null && BattleQueueView.this.seats[j].getCard().getUnit() == null) {
                                                AnimatedFace pic = new AnimatedFace(member2.getHp());
                                                member2.setSite(j);
                                                BattleQueueView.this.seats[j].getCard().setPortrait(member2);
                                                BattleQueueView.this.seats[j].getCard().setFace(pic);
                                                team.removeElement(member2);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (!team.isEmpty()) {
                                // Spread the remaining members into free seats
                                for (int i = team.size() - 1; i >= 0; i--) {
                                    TeamMember member2 = (TeamMember) team.elementAt(i);
                                    for (int j = 0; j < BattleQueueView.this.seats.length; j++) {
                                        if (BattleQueueView.this.seats[j].getCard() != null && BattleQueueView.this.seats[j].getCard().getUnit() == null) {
                                            AnimatedFace pic = new AnimatedFace(member2.getHp());
                                            member2.setSite(j);
                                            BattleQueueView.this.seats[j].getCard().setPortrait(member2);
                                            BattleQueueView.this.seats[j].getCard().setFace(pic);
                                            team.removeElement(member2);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Clear seats whose card has no member
                            for (int i = 0; i < 10; i++) {
                                if (BattleQueueView.this.seats[i].getCard() != null && BattleQueueView.this.seats[i].getCard().getUnit() == null) {
                                    BattleQueueView.this.seats[i].setCard((CharacterPanel.CardView) null);
                                }
                            }
                            break;
                        // Reads and prints the status byte without acting on it.
                        case 3:
                            // Status reply
                            subtype = input.readByte();
                            System.out.println("类型3返回 " + subtype);
                            break;
                    }
                    // Set after any reply that was read without an exception, whichever subtype it
                    // had.
                    BattleQueueView.this.ready = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
