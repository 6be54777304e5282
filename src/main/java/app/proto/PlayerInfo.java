/*
 * Requests one player's details from the server and fills the public fields when the reply is
 * handled. The constructor registers a reply handler, then sends a request carrying a flag (0 for
 * the local player's own id, 1 otherwise) and the player id. Fields are only filled once the
 * handler has run, so callers should wait for loaded before reading them.
 */
package app.proto;

import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import app.model.BaseConfig;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.map.BattleScene;

import java.io.ByteArrayInputStream;

public class PlayerInfo {
	public int sessionId;
	public int playerId;

	public String name;
	public byte classId;
	public byte faction;
	public byte gender;
	public byte vip;
	public int level;       //玩家等级
	public int hp;
	public int mp;
	public int attack;
	public int defense;

	/**
	 * Set after every handled reply, including a failed read or a non-zero status, so it marks
	 * completion rather than success.
	 */
	public boolean loaded;
	public BaseConfig stats = new BaseConfig();
	
	
	public PlayerInfo( final int playerId ) {
		GameMain.screenFont.registerHandler(new PlayerInfoHandler());
		try {
			PacketBuilder pb = new PacketBuilder();
			ExtendedDataOutput dos = pb.getWriter();
			dos.writeByte(BattleScene.player.userId == playerId ? 0 : 1);
			dos.writeInt(playerId);
			pb.send((byte) -36);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	private class PlayerInfoHandler implements MessageHandler {

		@Override
		public String prepare() {
			return String.valueOf(220);
		}

		@Override
		public void handle(final ByteArrayInputStream bais) {
			try {
				
				final ExtendedDataInput dis = new ExtendedDataInput(bais); 
				// Status byte: 0 carries the full record, 1 only broadcasts a fixed message, and
				// any other value reads nothing and leaves the fields as they were.
				switch (dis.readByte()) {
				case 0:
					// Every read below must match the server's write order exactly; moving or
					// dropping one shifts every later field.
					playerId = dis.readInt();
					sessionId = dis.readInt();
					name = dis.readUTF();
					stats.setName(dis.readUTF());
					stats.setQuality(dis.readInt());
					stats.setFormat(dis.readByte());
					stats.setPageSize(dis.readInt());
					stats.setLineCount(dis.readInt());
					stats.setLanguage(dis.readUTF());
					stats.setAudioMode(dis.readByte());
					stats.setVideoMode(dis.readByte());
					stats.setMaxConnections(dis.readInt());
					stats.setMinBufferMs(dis.readInt());
					stats.setCodecLevel(dis.readInt());
					stats.setPortNumber(dis.readInt());
					stats.setPollInterval(dis.readInt());
					stats.setRetryInterval(dis.readInt());
					// The equalizer array is prefixed by a one-byte count, followed by that many
					// ints.
					final int[] eq = new int[dis.readByte()];
					for (int i = 0; i < eq.length; i++) {
						eq[i] = dis.readInt();
					}
					stats.setEqualizer(eq);
					stats.setGainLevel(dis.readShort());
					stats.setSliceCount(dis.readShort());
					stats.setSliceWidth(dis.readShort());
					stats.setSliceHeight(dis.readShort());
					stats.setTileCount(dis.readShort());
					stats.setTileSize(dis.readShort());
					stats.setTileOffset(dis.readShort());
					stats.setTileSpacing(dis.readShort());
					stats.setTileMargin(dis.readShort());
					stats.setBrightness(dis.readShort());
					stats.setContrast(dis.readInt());
					stats.setSaturation(dis.readInt());
					stats.setSharpness(dis.readInt());
					stats.setGamma(dis.readInt());
					stats.setHue(dis.readInt());
					stats.setVolume(dis.readInt());
					stats.setBass(dis.readShort());
					stats.setTreble(dis.readShort());
					stats.setBalance(dis.readShort());
					stats.setFade(dis.readShort());
					stats.setReverb(dis.readShort());
					stats.setEcho(dis.readShort());
					stats.setChorus(dis.readShort());
					stats.setPitch(dis.readShort());
					stats.setTempo(dis.readInt());
					stats.setDelay(dis.readInt());
					stats.setBufferSize(dis.readInt());
					stats.setCacheSize(dis.readInt());
					stats.setTimeout(dis.readInt());
					stats.setRetryCount(dis.readInt());
					stats.setSampleRate(dis.readInt());
					stats.setChannelCount(dis.readInt());

					classId = dis.readByte();  //取得角色职业
					faction = dis.readByte();
					gender = dis.readByte();
					vip = dis.readByte();
					level = dis.readInt();
					hp = dis.readInt();
					mp = dis.readInt();
					attack = dis.readInt();
					defense = dis.readInt();
					break;
				case 1:
					Fonts.broadcastMessage("\u5bf9\u8c61\u4e0d\u5b58\u5728", 2);
					break;
				}
				dis.close();
			} catch (Exception e) {
				// A short or malformed reply stops reading here, so fields read before the failure
				// keep their new values and later ones keep their old values.
				e.printStackTrace();
			}
			loaded = true;
		}
	}
}
