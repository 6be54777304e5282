/*
 * Shows the server selection page: a text panel on the left and a server entry panel 430 pixels to
 * its right, with account, help and volume buttons in the header layer. Each show() call refreshes
 * the server data at most every 5 seconds and then runs the current state. In state 1, set by
 * open(), the page slides toward minY and moves the previous page by the same amount. In state 3,
 * set by close(), the loader is ticked instead. The closed flag set by close() stops all touch
 * handling.
 */
package app.ui.login;

import app.game.GameManager;
import app.account.Page;
import game.login.server.ServerList;
import app.ui.login.widget.ServerListPanel;
import app.game.widget.HelpButton;
import app.game.widget.VolumeButton;
import app.widget.Countdown;
import app.battle6.Interpolator;
import io.data.ExtendedDataOutput;
import app.engine.GameCanvas;
import javax.graphics.Graphics;
import app.net2.ServerInfo;
import app.stats.FileStorage;
import ysj.main.GameActivity;
import ysj.main.NoticeDialog;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ServerListScreen implements Page {
    private byte state;
    private Page nextScreen;
    private boolean closed;
    private boolean loggedIn;
    private boolean finished;
    private long lastRefreshTime;
    private int margin = 80;
    private GameManager context;
    private int minY;
    private int offsetY;
    private int restY;
    private int posY;
    private ServerListPanel serverList;
    private ServerList infoPanel;
    private int panelBottom;
    boolean noticeShown;

    public ServerListScreen(GameManager context) {
        super();
        this.context = context;
        this.minY = 30;
        this.offsetY = 30;
        // Low-resolution screens reserve 45 more pixels below the header before centring.
        int i2 = GameManager.lowResolution ? 45 : 0;
        // Centre the panels vertically below the 88px header when there is room
        int d = (((GameCanvas.screenHeight - 88) - i2) - 449) / 2;
        if (d > 0) {
            d = d + 88;
            restY = d;
            posY = d;
        } else {
            restY = 88;
            posY = 88;
        }

        this.serverList = new ServerListPanel(this.offsetY, this.posY);
        this.infoPanel = new ServerList(this.offsetY + 430, this.posY, context, this);
        // The distance from this page's left edge to the right edge of the info panel, returned by
        // getWidth so another page can place itself after this one.
        this.panelBottom = (this.infoPanel.getOriginX() + this.infoPanel.getWidth()) - this.offsetY;
        context.getDialogLayer().clear();
        if (GameActivity.getInstance().getAccountBtn() != null)
            context.getDialogLayer().addItem(GameActivity.getInstance().getAccountBtn(), 505, 3);

        context.getDialogLayer().addItem(new HelpButton(), 638, 3);
        context.getDialogLayer().addItem(new VolumeButton(), 771, 3);
        context.getDialogLayer().show();
        context.getInfoPanel().setText("获取服务器信息...");
        // Created last and never cleared, since close() calls it without a null check.
        serverInfoLoader = new Countdown(context, this);
    }

    private Countdown serverInfoLoader;

    // Every 5 seconds: refresh the server entries and report the channel id to the server
    private void refreshServerList() {
        // lastRefreshTime starts at 0, so the first show() refreshes at once.
        if (System.currentTimeMillis() - lastRefreshTime > 5000L) {
            lastRefreshTime = System.currentTimeMillis();
            // Entry i of the platform list fills slot i of the info panel.
            Vector serverInfoList = context.getPlatformSdk().getServers();
            for (int i = 0; i < serverInfoList.size(); i++) {
                ServerInfo serverInfo = (ServerInfo) serverInfoList.elementAt(i);
                infoPanel.updateItem(i, serverInfo, context, this);
            }
            serverList.setText(context.getPlatformSdk().getServerName());
            context.getInfoPanel().setText("已经连接登录服务器！");
            loggedIn = true;
            // Clears the global screen-change flag once server data has arrived.
            GameManager.screenChanging = false;

            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(outputStream);
                // The payload is just the channel id written as a 2-byte short.
                output.writeShort(GameActivity.getInstance().getChannelID());
                byte[] payload = outputStream.toByteArray();
                outputStream.close();
                output.close();
                // Command 0xB carries the channel id; a failure is only printed and the page keeps
                // working.
                context.getPlatformSdk().connection.sendCommandWithData((byte) 0xB, payload);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void pollLoader() {
        if (serverInfoLoader != null) {
            serverInfoLoader.tick();
        }
    }

    @Override
    public void show() {
        refreshServerList();
        if (state == 1) {
            // The previous page is shifted by the same step as this one, so the two slide
            // together.
            int nextOffset = Interpolator.approachShift(minY, offsetY, 2);
            if (nextScreen != null) {
                nextScreen.moveBy(nextOffset - offsetY);
            }
            offsetY = nextOffset;
            serverList.setPosition(offsetY, posY);
            infoPanel.setPosition(offsetY + 430, posY);
            // The slide ends only when offsetY equals minY exactly; then the previous page is
            // removed and the game is unpaused.
            if (offsetY == minY) {
                context.removeSubScreen(nextScreen);
                state = 0;
                GameManager.setPaused(false);
                finished = true;
            }
        } else if (state == 3) {
            pollLoader();
        }
    }

    @Override
    public void moveBy(int dx) {
        offsetY += dx;
        serverList.setPosition(offsetY, posY);
        infoPanel.setPosition(offsetY + 430, posY);
    }

    @Override
    public void onTouch(int touchX, int touchY) {
        if (!closed) {
            if (infoPanel.isInside(touchX, touchY)) {
                infoPanel.press(touchX, touchY);
            }

            serverList.press(touchX, touchY);
        }
    }

    @Override
    public void open(Page screen) {
        nextScreen = screen;
        if (nextScreen != null) {
            // Starts one third of the screen width past the previous page's right edge; with a
            // 960px screen that is 320px beyond it, at the centred y.
            setPosition(nextScreen.getX() + nextScreen.getWidth() + GameCanvas.screenWidth / 3, restY);
        }

        state = 1;
        GameManager.setPaused(true);
        // The page pauses the game and makes itself the active sub-screen, so show() drives the
        // slide on the next calls.
        context.addSubScreen(this);
        context.setActiveScreen(this);
    }

    @Override
    public void draw(Graphics canvas) {
        if (!noticeShown && GameActivity.noticeDialog == null) {
            // Set first so the notice check runs once per page instance, and not at all while a
            // notice dialog exists.
            noticeShown = true;
            // Show the notice unless the stored day matches today
            if (FileStorage.exists("notice_show")) {
                Calendar calendar = Calendar.getInstance();
                long now = System.currentTimeMillis();
                Date date = new Date(now);
                calendar.setTime(date);
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                // The stored value is compared with today's day of the year; on a mismatch the
                // record is deleted and the notice opens, while a missing record always opens it.
                boolean isShown = day == FileStorage.readInt("notice_show", day, 1);
                if (!isShown) {
                    FileStorage.delete("notice_show");
                    String info = GameManager.platformSdk.serverList.getNotice();
                    GameActivity.noticeDialog = new NoticeDialog(info);
                    GameActivity.noticeDialog.show();
                }
            } else {
                String info = GameManager.platformSdk.serverList.getNotice();
                GameActivity.noticeDialog = new NoticeDialog(info);
                GameActivity.noticeDialog.show();
            }
        }


        serverList.draw(canvas);
        infoPanel.draw(canvas);
    }

    @Override
    public int getX() {
        return offsetY;
    }

    @Override
    public void onRelease(int x, int y) {
        if (!closed) {
            infoPanel.release(x, y);
            serverList.release(x, y);
        }
    }

    @Override
    public int getWidth() {
        return panelBottom;
    }

    @Override
    public void onMove(int touchX, int touchY) {
        // Move events go to the panels' onReleased handlers; the info panel gets them only when
        // the point is inside it.
        if (!closed) {
            if (infoPanel.isInside(touchX, touchY)) {
                infoPanel.onReleased(touchX, touchY);
            }

            serverList.onReleased(touchX, touchY);
        }
    }

    @Override
    public void close() {
        closed = true;
        // Loads the loader with the screen width, and state 3 makes show() tick it instead of
        // sliding.
        serverInfoLoader.setCounter(GameCanvas.screenWidth);
        state = 3;
    }

    /**
     * Takes x into offsetY and keeps the info panel 430 pixels to the right of the text panel.
     */
    public void setPosition(int x, int y) {
        offsetY = x;
        posY = y;
        serverList.setPosition(offsetY, posY);
        infoPanel.setPosition(offsetY + 430, posY);
    }
}
