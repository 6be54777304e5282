/*
 * Builds a dialog of five text fields with two flows, each starting by registering an
 * ItemListPacket subclass with GameMain.screenFont and sending command 41. The subclass's getRight
 * then reads a BaseStats list from onIndexChanged(5). The generate button sends command 51 once
 * per listed entry, then runs four commands through a new GmMenuScreen for BattleScene.player:
 * 制造魂石 with the first item field and 制造物品 with each of the others. The dialog's send button mails
 * up to four getMp values to the recipient with command -122, and a one-shot handler reads the
 * reply.
 */
package app.gm.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.arena.ItemListPacket;
import app.game4.GameMain;
import app.gm.GmMenuScreen;
import app.map.BattleScene;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class GmPanel {
    private EditText recipientField;
    private EditText firstItemField;
    private EditText secondItemField;
    private EditText thirdItemField;
    private EditText fourthItemField;

    public GmPanel() {
        LinearLayout mainLayout = new LinearLayout(GameActivity.instance);
        // 1 is LinearLayout.VERTICAL, which stacks the fields under each other.
        mainLayout.setOrientation(1);
        this.recipientField = new EditText(GameActivity.instance);
        this.recipientField.setHint("收件人");
        this.recipientField.setSingleLine();
        this.firstItemField = new EditText(GameActivity.instance);
        // The default texts are templates. The first field feeds 制造魂石 and the other three feed
        // 制造物品, each as comma-separated values passed after the player name.
        this.firstItemField.setText("100,欧律诺墨,14011");
        this.firstItemField.setSingleLine();
        this.secondItemField = new EditText(GameActivity.instance);
        this.secondItemField.setText("25,72,2,0,2");
        this.secondItemField.setSingleLine();
        this.thirdItemField = new EditText(GameActivity.instance);
        this.thirdItemField.setText("25,81,2,0,2");
        this.thirdItemField.setSingleLine();
        this.fourthItemField = new EditText(GameActivity.instance);
        this.fourthItemField.setText("25,4,60,0,2");
        this.fourthItemField.setSingleLine();
        // Every child gets a fixed size of 640 by 80 pixels.
        mainLayout.addView(this.recipientField, 640, 80);
        mainLayout.addView(this.firstItemField, 640, 80);
        mainLayout.addView(this.secondItemField, 640, 80);
        mainLayout.addView(this.thirdItemField, 640, 80);
        mainLayout.addView(this.fourthItemField, 640, 80);
        Button generateBtn = new Button(GameActivity.instance);
        generateBtn.setText("生成");
        generateBtn.setOnClickListener(new GenerateClickListener());
        mainLayout.addView(generateBtn, 640, 80);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GameActivity.instance);
        // The recipient is read and trimmed when the button is pressed, not when the dialog opens.
        dialogBuilder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new MailSender(GmPanel.this.recipientField.getText().toString().trim());
            }
        });
        // Does nothing beyond the dialog's default dismissal.
        dialogBuilder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setView(mainLayout);
        dialogBuilder.show();
    }

    /**
     * Holds the recipient for its MailTask, and each press creates a new instance that registers
     * its own task.
     */
    private class MailSender {
        private String recipient;
        public MailTask sender;

        public MailSender(String recipient) {
            this.recipient = recipient;
            this.sender = new MailSender.MailTask();
            // The task is registered before command 41 is sent. A send failure is only printed and
            // leaves the task registered.
            GameMain.screenFont.registerHandler(this.sender);

            try {
                GameMain.screenFont.sendCommand((byte) 41);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * One-shot reply handler for the mail command: it unregisters itself after its first
         * message.
         */
        private class MailResultHandler implements MessageHandler {
            private MailResultHandler() {
            }

            public String prepare() {
                // 134 is the byte -122 read as unsigned (256 − 122 = 134), the command MailTask
                // sends. The same string is passed to unregisterHandler.
                return String.valueOf(134);
            }

            public void handle(ByteArrayInputStream stream) {
                try {
                    ExtendedDataInput input = new ExtendedDataInput(stream);
                    // The result byte is read, but every value falls to default, which only closes
                    // the stream.
                    switch (input.readByte()) {
                        default:
                            input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs whether or not reading failed, so the handler is dropped after one message.
                GameMain.screenFont.unregisterHandler(this.prepare());
            }
        }

        private class MailTask extends ItemListPacket {
            private MailTask() {
            }

            protected void getRight() {
                // A null or empty recipient sends nothing.
                if (MailSender.this.recipient != null && !MailSender.this.recipient.equals("")) {
                    Vector items = this.onIndexChanged(5);
                    // At most four values are sent, e.g. 6 entries give 4, 2 give 2, and none
                    // gives an empty array.
                    int[] targets = new int[Math.min(4, items.size())];

                    for (int arr = 0; arr < targets.length; ++arr) {
                        targets[arr] = ((BaseStats) items.elementAt(arr)).getMp();
                    }

                    try {
                        GameMain.screenFont.registerHandler(new MailResultHandler());
                        ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream();
                        ExtendedDataOutput payloadOut = new ExtendedDataOutput(payloadBuffer);
                        // Payload order is the recipient, a fixed subject, a fixed body and then
                        // the int array. The receiver of command -122 reads them in this order.
                        payloadOut.writeUTF(MailSender.this.recipient);
                        payloadOut.writeUTF("测试邮件");
                        payloadOut.writeUTF("\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01\u6d4b\u8bd5\u6d4b\u8bd5\uff01");
                        payloadOut.writeIntArray(targets);
                        byte[] payload = payloadBuffer.toByteArray();
                        GameMain.screenFont.sendCommandWithData((byte) -122, payload);
                        payloadBuffer.close();
                        payloadOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    private class GenerateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new GenerateAction();
        }

        /**
         * Each click creates a new action and task, so repeated clicks register several tasks.
         */
        private class GenerateAction {
            public GenerateTask task;

            public GenerateAction() {
                this.task = new GmPanel.GenerateClickListener.GenerateAction.GenerateTask();
                GameMain.screenFont.registerHandler(this.task);

                try {
                    GameMain.screenFont.sendCommand((byte) 41);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            private class GenerateTask extends ItemListPacket {
                private GenerateTask() {
                }

                protected void getRight() {
                    // Sends one command 51 per listed entry, each carrying that entry's getMp
                    // value as an int. A failure for one entry is printed and the loop moves on.
                    Vector items = this.onIndexChanged(5);

                    for (int i = 0; i < items.size(); ++i) {
                        BaseStats stats = (BaseStats) items.elementAt(i);

                        try {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
                            dataOut.writeInt(stats.getMp());
                            byte[] payload = buffer.toByteArray();
                            buffer.close();
                            dataOut.close();
                            GameMain.screenFont.sendCommandWithData((byte) 51, payload);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String recipient = GmPanel.this.recipientField.getText().toString().trim();
                    String[] commandArgs = new String[]{
                            GmPanel.this.firstItemField.getText().toString().trim(),
                            GmPanel.this.secondItemField.getText().toString().trim(),
                            GmPanel.this.thirdItemField.getText().toString().trim(),
                            GmPanel.this.fourthItemField.getText().toString().trim()
                    };
                    // A fresh GmMenuScreen is created only to run the four text commands.
                    GmMenuScreen panel = new GmMenuScreen();

                    for (int j = 0; j < commandArgs.length; ++j) {
                        if (j == 0) {
                            // For example, with the default texts and player name P, the first
                            // command is "制造魂石 P 100,欧律诺墨,14011" and the second is "制造物品 P
                            // 25,72,2,0,2".
                            panel.runCommand("制造魂石 " + BattleScene.player.name + " " + commandArgs[j]);
                        } else {
                            panel.runCommand("制造物品 " + BattleScene.player.name + " " + commandArgs[j]);
                        }
                    }

                }
            }
        }
    }
}
