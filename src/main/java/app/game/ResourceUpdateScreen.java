/*
 * Runs the start-up resource and version check before handing over to ModuleScreen. The
 * constructor registers four message handlers on the shared connection and starts a thread that
 * copies bundled files into local storage, then sets state -2. Every draw calls runStateMachine:
 * -2 waits for authorization, 0 sends the channel id as command 14, and the version reply sets 99,
 * which either starts an APK update or moves to 5. State 5 requests the file list with command 12,
 * 1 merges it, 2 requests unready files one at a time with command 13, 3 unzips archives and 4
 * swaps screens. state is written by the frame loop, the handlers and both worker threads.
 */
package app.game;

import android.os.NetworkOnMainThreadException;
import android.update.ApkUpdater;

import app.game.info.InfoPanel;
import app.core.FallingSpriteLayer;
import app.game.scene.MenuScreen;
import app.archive.ZipExtractor;
import app.cache.CacheEntry;
import app.cache.CacheRegistry;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.battle6.Fonts;
import app.engine.Component;
import app.engine.GameCanvas;
import app.net2.AnnouncementPacket;
import app.net2.ConnectionManager;
import app.config.ConfigEntry;
import app.config.ConfigStore;
import net.prinono.MessageHandler;
import app.sprite.ModeSprite;
import app.sprite.Sprite;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.graphics.Graphics;

import ysj.main.GameActivity;

public class ResourceUpdateScreen extends Component {

    /**
     * Archive names to extract in state 3. They come from the file list's zipFiles plus any
     * unready name containing ".zip". Duplicates are filtered only when names are added in state
     * 2.
     */
    private Vector pendingFiles;
    /**
     * -1 means idle until a handler or thread changes the value. The state starts at -1, so
     * nothing advances until the loader thread finishes.
     */
    private byte state;
    private AnnouncementPacket fileList;
    /**
     * Created only once state -2 sees authorization. States 1 and 2 and ResourceDataHandler use
     * it, so they depend on having passed through -2.
     */
    private ConfigStore updateClient;
    private StatusLabel statusLabel;
    private LoadingBar loadingBar;
    private FadeOverlay overlay;
    private MenuScreen menuScreen;
    private FallingSpriteLayer background;
    private InfoPanel infoPanel;
    private ConnectionManager sdk;
    private GameManager gameManager;
    private ResourceUpdateScreen.VersionInfoHandler versionInfo;

    public ResourceUpdateScreen(GameManager gameManager, FallingSpriteLayer background, MenuScreen menuScreen, InfoPanel infoPanel,
                                FadeOverlay overlay, ConnectionManager sdk) {
        this.state = -1;
        this.pendingFiles = new Vector();
        this.gameManager = gameManager;
        this.background = background;
        this.menuScreen = menuScreen;
        this.infoPanel = infoPanel;
        this.overlay = overlay;
        this.sdk = sdk;
        this.loadingBar = new LoadingBar();
        // The label is placed barHeight+16 pixels above the bottom edge, so it sits just above the
        // bottom strip.
        this.statusLabel = new StatusLabel((GameCanvas.screenWidth >> 1), GameCanvas.screenHeight - (this.loadingBar.getHeight() + 16), 33);
        this.fileList = new AnnouncementPacket();
        this.versionInfo = new ResourceUpdateScreen.VersionInfoHandler();
        // Handlers are matched by their prepare() key: 13 for acknowledgements, "8" for file data
        // and 14 for version info.
        sdk.connection.registerHandler(this.fileList);
        sdk.connection.registerHandler(new ResourceUpdateScreen.ResourceDataHandler());
        sdk.connection.registerHandler(new ResourceUpdateScreen.ResourceAckHandler());
        sdk.connection.registerHandler(this.versionInfo);
        // The file copy runs off the frame thread, and state stays -1 until it is done.
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                ResourceUpdateScreen.this.statusLabel.setText("正在检测本地资源信息，请稍后…");
                syncResourceFiles();
                ResourceUpdateScreen.this.statusLabel.setText("正在连接网关服务器，请稍后…");
                ResourceUpdateScreen.this.state = -2;
            }
        });
        loader.start();
    }

    // Copies each file listed in _config.txt from the apk into local storage when it is missing there.
    private void syncResourceFiles() {
        Vector keys = new Vector();
        InputStream configStream = null;
        try {
            // A local _config.txt from an earlier run takes priority. The bundled config is copied
            // and then read only when no local copy exists.
            configStream = GameActivity.instance.openFileInput("_config.txt");
        } catch (Exception e) {
            System.out.println("未找到本地配置文件<_config.txt>");
            try {
                configStream = GameMain.openStream("/res/source/config.txt");
                byte[] configBytes = new byte[1024];
                FileOutputStream localFile = GameActivity.instance.openFileOutput("_config.txt", 0);
                // Copies to the end of the stream, however few bytes each read gives.
                for (int n; (n = configStream.read(configBytes)) != -1; ) {
                    localFile.write(configBytes, 0, n);
                }
                localFile.flush();
                configStream.reset();
            } catch (Exception e2) {
                System.out.println("未找到apk中配置文件<config.txt>");
            }
        }
        if (configStream != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(configStream));
                for (
                        String line = reader.readLine();
                        line != null;
                        line = reader.readLine()
                ) {
                    // Each line must contain '='. On a line without it substring throws, the catch
                    // below ends the reading, and the keys collected so far are kept.
                    String key = line.substring(0, line.indexOf('=')).trim();

                    keys.addElement(key);
                    System.out.println(">>> " + key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < keys.size(); ++i) {
            String key = (String) keys.elementAt(i);
            FileInputStream localStream = null;
            try {
                // Files that already exist locally are left as they are, so a bundled copy never
                // replaces a downloaded one.
                localStream = GameActivity.instance.openFileInput(key);
            } catch (Exception e) {
                System.out.println("未找到本地文件<" + key + ">");
            }
            if (localStream == null) {
                InputStream resourceStream = null;
                try {
                    resourceStream = GameMain.openStream("/res/source/" + key);
                } catch (Exception e) {
                    System.out.println("未找到apk中的文件<" + key + ">");
                }
                if (resourceStream != null) {
                    try {
                        byte[] buffer = new byte[1024];
                        FileOutputStream outputStream = GameActivity.instance.openFileOutput(key, 0);
                        // Uses the same copy loop as the config file above.
                        for (int n; (n = resourceStream.read(buffer)) != -1; ) {
                            outputStream.write(buffer, 0, n);
                        }
                        outputStream.flush();
                        System.out.println("文件<" + key + ">写入完成！");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("已有本地文件<" + key + ">");
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        this.menuScreen.draw(g);
        this.loadingBar.draw(g);
        this.infoPanel.draw(g);
        if (this.overlay != null) {
            this.overlay.setVisible(false);
            this.overlay.renderFaded(g);
        }
        this.statusLabel.draw(g);
        // The state advances inside draw, so the flow moves forward only while frames are being
        // drawn.
        this.runStateMachine();
    }

    // Advances the update flow by one step per frame; -1 waits for a server reply.
    public void runStateMachine() {
        boolean pending;
        if (this.overlay != null) {
            this.overlay.fadeStep();
        }
        switch (this.state) {
            case -2:
                if (this.sdk.isAuthorized()) {
                    this.updateClient = new ConfigStore();
                    this.statusLabel.setText("连接网关服务器成功");
                    this.state = 0;
                }
                break;
            case 0:
                this.statusLabel.setText("正在检测更新内容，请稍后…");
                // The state is set to -1 before sending, so the request goes out once. The
                // VersionInfoHandler reply then moves the state to 99.
                this.state = -1;
                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    ExtendedDataOutput out = new ExtendedDataOutput(byteStream);
                    // The payload is just the channel id, written as a 2-byte short.
                    out.writeShort(GameActivity.getInstance().getChannelID());
                    byte[] payload = byteStream.toByteArray();
                    byteStream.close();
                    out.close();
                    this.sdk.connection.sendCommandWithData((byte) 14, payload);
                } catch (NetworkOnMainThreadException e) {
                    e.printStackTrace();
                    this.state = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    GameActivity.errorLog.addElement(e.toString());
                    GameActivity.errorLog.addElement(e.getMessage());
                    for (int i = 0; i < stackTrace.length; ++i) {
                        GameActivity.errorLog.addElement(stackTrace[i].toString());
                    }
                }
                break;
            case 1:
                this.statusLabel.setText("正在准备更新资源文件，请稍后…");
                // The state stays at 1, reposting the status text, until the file list reports
                // itself loaded.
                if (this.fileList.isLoaded()) {
                    this.updateClient.mergeEntries(this.fileList.getResources());
                    for (int i = 0; i < this.fileList.zipFiles.size(); ++i) {
                        this.pendingFiles.add(this.fileList.zipFiles.elementAt(i));
                    }

                    // After the copy, these archive names are held only in pendingFiles.
                    this.fileList.zipFiles.removeAllElements();
                    this.state = 2;
                }
                break;
            case 2:
                String unready = this.updateClient.findUnready();
                // A null result means nothing is left to request, so extraction follows.
                if (unready == null) {
                    this.state = 3;
                    break;
                }
                // Any name containing ".zip" is queued for extraction, and the linear search keeps
                // the same name from being queued twice.
                if (unready.indexOf(".zip") != -1) {
                    pending = false;
                    for (int j = 0; j < this.pendingFiles.size(); ++j) {
                        if (this.pendingFiles.elementAt(j).equals(unready)) {
                            pending = true;
                            break;
                        }
                    }
                    if (!pending) {
                        this.pendingFiles.add(unready);
                    }
                }
                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    ExtendedDataOutput out = new ExtendedDataOutput(byteStream);
                    // One file is requested by name, and the state then waits at -1 until
                    // ResourceDataHandler sets it back to 2 after that file is complete.
                    out.writeUTF(unready);
                    byte[] payload = byteStream.toByteArray();
                    this.sdk.connection.sendCommandWithData((byte) 13, payload);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.state = -1;
                break;
            case 3:
                this.statusLabel.setText("正在解压资源文件，请稍后…");
                if (!this.pendingFiles.isEmpty()) {
                    // Archives are extracted into the app's private files directory, built from
                    // the package name.
                    final String final_path = "/data/data/" + GameActivity.instance.getPackageName() + "/files/";
                    // The state stays -1 while the extraction thread runs, and that thread sets 4
                    // once every archive is done.
                    this.state = -1;
                    new Thread() {
                        public void run() {
                            for (int i = 0; i < ResourceUpdateScreen.this.pendingFiles.size(); ++i) {
                                ZipExtractor.unzip((String) ResourceUpdateScreen.this.pendingFiles.elementAt(i), final_path);
                            }
                            ResourceUpdateScreen.this.state = 4;
                        }
                    }.start();
                } else {
                    this.statusLabel.setText("资源更新完成，祝您游戏愉快！");

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    this.state = 4;
                }
                break;
            case 4:
                GameMain.removeScreen(this);
                // The next screen receives the same shared layers and connection, so drawing
                // continues without being rebuilt.
                GameMain.pushScreen(new ModuleScreen(this.gameManager, this.background, this.menuScreen, this.infoPanel, this.overlay, this.sdk));
                break;
            case 5:
                this.state = 1;
                try {
                    this.sdk.connection.sendCommand((byte) 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 99:
                this.statusLabel.setText("正在检测最新版本…");
                // An update starts only when the server flags one and offers a higher versionCode
                // than the installed one. For example, server 12 against installed 11 updates,
                // while server 11 against installed 11 goes to state 5.
                if (this.versionInfo.needUpdate && this.versionInfo.versionCode > GameActivity.versionCode) {
                    String downloadUrl = this.versionInfo.downloadUrl;
                    // With an empty or missing download URL, the flow carries on with the resource
                    // check instead.
                    if (downloadUrl == null || downloadUrl.length() <= 0) {
                        this.state = 5;
                    } else {
                        this.state = -1;
                        // The connection is dropped and the state is left at -1, so the resource
                        // flow stops here while ApkUpdater runs.
                        new ApkUpdater(this.versionInfo.downloadUrl, this.versionInfo.versionCode, this.versionInfo.versionName, this.versionInfo.useBrowser);
                        this.sdk.disconnect();
                    }
                } else {
                    this.state = 5;
                }
                break;
            default:
                break;
        }
    }

    private class ResourceAckHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(13);
        }

        @Override
        public void handle(ByteArrayInputStream inputStream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(inputStream);

                // The reply carries a file name followed by its size. Only the first matching
                // entry in the file list is updated, and a name with no match is ignored.
                String name = in.readUTF();
                int size = in.readInt();
                Vector<ConfigEntry> resources = ResourceUpdateScreen.this.fileList.getResources();
                for (int n = 0; n < resources.size(); ++n) {
                    ConfigEntry entry = resources.elementAt(n);
                    if (name.equals(entry.getName())) {
                        entry.setSize(size);
                        break;
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ResourceDataHandler implements MessageHandler {
        @Override
        public String prepare() {
            return "8";
        }

        @Override
        public void handle(ByteArrayInputStream inputStream) {
            // The state is set to -1 first, so the frame loop stays idle while chunks arrive. Only
            // a complete entry sets 2 to request the next file, and a failed read leaves the state
            // at -1.
            ResourceUpdateScreen.this.state = -1;
            try {
                CacheEntry entry = CacheRegistry.read(inputStream);
                if (entry.isComplete()) {
                    byte[] data = entry.assemble();
                    ResourceUpdateScreen.this.statusLabel.setText(entry.getName() + "    接收完成，正在保存资源...");
                    // The assembled bytes are stored through updateClient before the next request
                    // is allowed.
                    ResourceUpdateScreen.this.updateClient.writeFile(entry.getName(), data);
                    ResourceUpdateScreen.this.statusLabel.setText(entry.getName() + "    完成！");
                    ResourceUpdateScreen.this.state = 2;
                } else {
                    // An incomplete entry only refreshes the label with the name and its progress
                    // percentage.
                    ResourceUpdateScreen.this.statusLabel.setText(entry.getName() + "    " + entry.getProgress() + "%");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class StatusLabel extends Sprite {

        private String text = "";
        private ModeSprite panel = new ModeSprite(400, 40, 0x4C000000);

        public StatusLabel(int posX, int posY, int alignment) {
            setRect(posX, posY, this.panel.getWidth(), this.panel.getHeight(), alignment);
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void draw(Graphics g) {
            // The panel is re-anchored at the label's position on every draw, and the text uses
            // the panel's position with the same alignment, so both share one anchor point.
            this.panel.place(this.getPosX(), this.getPosY(), 3);
            this.panel.draw(g);
            g.setFont(Fonts.fontSize20);
            g.setRgb(0xFFFFFF);
            g.drawText(this.text, this.panel.getPosX(), this.panel.getPosY(), 3);
            // The default font is restored so that later drawing is not affected.
            g.setFont(GameCanvas.defaultFont);
        }
    }

    private class VersionInfoHandler implements MessageHandler {
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public boolean needUpdate;
        public boolean useBrowser;

        @Override
        public String prepare() {
            return String.valueOf(14);
        }

        @Override
        public void handle(ByteArrayInputStream inputStream) {
            try {
                ExtendedDataInput in = new ExtendedDataInput(inputStream);

                // Fields are read in a fixed order: int, UTF, UTF, boolean, boolean.
                this.versionCode = in.readInt();
                this.versionName = in.readUTF();
                this.downloadUrl = in.readUTF();
                this.needUpdate = in.readBoolean();
                this.useBrowser = in.readBoolean();
                System.out.println("版本号:" + this.versionCode);
                System.out.println("版本名:" + this.versionName);
                System.out.println("下载地址:" + this.downloadUrl);
                System.out.println("是否更新:" + this.needUpdate);
                System.out.println("是否使用浏览器更新:" + this.useBrowser);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is set even when reading fails. In that case needUpdate may keep its default of
            // false, which sends the flow to state 5.
            ResourceUpdateScreen.this.state = 99;
        }
    }
}
