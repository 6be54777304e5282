/*
 * Builds a non-cancelable Android dialog with two fields and shows it as soon as the object is
 * constructed: a one-line subject capped at 8 characters above a four-line scrolling body capped
 * at 75. Pressing confirm reads both fields. A non-empty body is written after the literal
 * "Master" and the subject ("无主题" when blank), followed by an empty int array, and the whole is
 * sent as command 134. Before sending, a ContactGmSender is registered under the key "134". When
 * the reply arrives it shows a success or failure toast on the UI thread and unregisters itself.
 */
package app.quest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 在游戏中和GM联系的页面。
 */
public class ContactGmDialog {

    private AlertDialog.Builder dialog;

    public ContactGmDialog() {
        // The builder is kept in the field, and show() both creates and displays the dialog, so
        // the caller has nothing more to do after construction.
        dialog = buildDialog();
        dialog.show();
    }

    /**
     * 创建和GM联系的对话框。
     */
    private AlertDialog.Builder buildDialog() {


        LinearLayout container = new LinearLayout(GameActivity.instance);
        container.setOrientation(LinearLayout.VERTICAL);

        // 输入内容的主题框。
        EditText input = new EditText(GameActivity.instance);
        input.setHint("主题");
        input.setWidth(480);
        input.setHeight(160);
        input.setSingleLine();
        // 只允许8个字符。
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        container.addView(input);

        // 输入想要联系GM用的文字信息。
        EditText content = new EditText(GameActivity.instance);
        content.setHint("内容");
        content.setWidth(480);
        content.setHeight(160);
        content.setLines(4);

        // 只允许75个字符。
        content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(75) });
        // 当内容超出显示范围时，可以上下滚动。
        content.setMovementMethod(new ScrollingMovementMethod());
        container.addView(content);

        AlertDialog.Builder dialog = new AlertDialog.Builder(GameActivity.instance);
        // With cancel disabled, neither the back key nor a touch outside dismisses the dialog;
        // only its two buttons close it.
        dialog.setCancelable(false);
        dialog.setTitle("联系GM");
        // The listener keeps references to both fields and reads their text when clicked, not when
        // the dialog is built.
        dialog.setPositiveButton("确定", new SendListener(input, content));
        dialog.setNeutralButton("放弃", new CancelListener());

        dialog.setView(container);
        return dialog;
    }

    /**
     * 放弃按钮的事件，不做任何处理。
     *
     */
    private class CancelListener implements DialogInterface.OnClickListener {

        /**
         * Nothing to do here, because AlertDialog dismisses itself after any of its buttons is
         * clicked.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * 处理和GM联系的按钮事件。
     *
     */
    private class SendListener implements DialogInterface.OnClickListener {

        // 输入内容的位置。
        private EditText subject;
        private EditText content;

        /**
         * 负责处理事件。
         *
         * @param subject 主题内容
         * @param content 实际内容
         */
        public SendListener(EditText subject, EditText content) {
            this.subject = subject;
            this.content = content;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both values are trimmed, so a body of only spaces counts as empty and a subject of
            // only spaces falls back to the default.
            String sub = subject.getText().toString().trim();
            String body = content.getText().toString().trim();

            System.out.println(sub + "," + body);
            // An empty body sends nothing, although the dialog still closes because the button
            // click dismisses it.
            if (body.equals("")) {
                return;
            }

            try {
                // 监听和GM联系后服务器的响应频道。
                GameMain.screenFont.registerHandler(new ContactGmSender());

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ExtendedDataOutput outputStream = new ExtendedDataOutput(out);

                outputStream.writeUTF("Master");
                outputStream.writeUTF(sub.equals("") ? "无主题" : sub);
                outputStream.writeUTF(body);
                outputStream.writeIntArray(new int[] {});

                outputStream.close();

                // 发送和GM联系的信息。
                byte[] data = out.toByteArray();
                // 134 is the same number ContactGmSender.prepare returns, which ties the reply to
                // the handler registered just above.
                GameMain.screenFont.sendCommandWithData((byte) 134, data);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向GM发送反馈信息后，处理服务端回应的页面。
     */
    private class ContactGmSender implements MessageHandler {

        @Override
        public String prepare() {
            return String.valueOf(134);
        }

        @Override
        public void handle(ByteArrayInputStream data) {
            // Any read error is caught here, so the unregister call after this block still runs
            // and the handler is removed once the reply has been handled.
            try {
                ExtendedDataInput in = new ExtendedDataInput(data);

                // Status 0 shows the success toast; any other value, negative bytes included,
                // shows the failure toast.
                int status = in.readByte();
                switch (status) {
                case 0:
                    showToast("发送成功！");
                    break;

                default:
                    showToast("发送失败");
                    break;
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 发送反馈信息后取消服务器的响应。
            GameMain.screenFont.unregisterHandler(prepare());
        }

        /**
         * Replies arrive on the frame thread, and a toast needs the UI thread's looper.
         */
        private void showToast(final String text) {
            GameActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GameActivity.instance, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
