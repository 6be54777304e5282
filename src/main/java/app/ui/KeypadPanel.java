/*
 * Abstract numeric keypad: twelve keys in a 3-by-4 grid under a right-aligned number display and a
 * divider line, with an optional title image at the left of the display. A press selects a key;
 * the release that follows claims it, which plays a sound and calls onKeyPressed to edit the digit
 * string in inputBuffer and show it. Subclasses supply loadTitle and onConfirm and read the
 * entered number through getValue.
 */
package app.ui;

import app.audio.SoundEffects;
import app.digits.NumberLabelF;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

// Key pad panel

public abstract class KeypadPanel extends Sprite {

    private StringBuffer inputBuffer;
    /**
     * Array order fixes grid position, index i in column i % 3 and row i / 3, so clear and confirm
     * flank 0 on the bottom row; each code is also the key's image name.
     */
    private final String[] codes = {
        "code_1",
        "code_2",
        "code_3",
        "code_4",
        "code_5",
        "code_6",
        "code_7",
        "code_8",
        "code_9",
        "code_c",
        "code_0",
        "code_confirm",
    };

    private final byte keySpacingX = 96;
    private final byte keySpacingY = 68;
    private KeyButton[] keys = new KeyButton[codes.length];
    private ImageLayer lineImage;
    private Image titleImage;
    private NumberLabelF inputDisplay;

    public KeypadPanel() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new KeyButton(codes[i]);
        }
        lineImage = new ImageLayer(loadImage("line.png", 44));
        titleImage = loadTitle();
        inputDisplay = new NumberLabelF();
        // reset must run before any key is handled, since onKeyPressed parses the buffer and needs
        // the "0" it seeds.
        reset();        
        setRect(posX, posY, 288, 304, alignment);
    }

    private void onKeyPressed(KeyButton key) {
        // Digits are appended only while fewer than 9 are held, so the largest value, 999999999,
        // still fits in an int for parseInt.
        if (inputBuffer.length() < 9) {
            int n = Integer.parseInt(inputBuffer.toString());
            // A zero value is dropped before the next digit so no leading zero builds up: "0" then
            // key 5 gives "5", and "0" then key 0 gives "0" again.
            if (n <= 0) {
                 inputBuffer = new StringBuffer();
            }
            if (key.getCode().equals("code_1")) {                
                inputBuffer.append(1);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_2")) {                
                inputBuffer.append(2);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_3")) {                
                inputBuffer.append(3);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_4")) {                
                inputBuffer.append(4);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_5")) {                
                inputBuffer.append(5);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_6")) {                
                inputBuffer.append(6);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_7")) {                
                inputBuffer.append(7);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_8")) {                
                inputBuffer.append(8);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_9")) {                
                inputBuffer.append(9);
                inputDisplay.setText(inputBuffer.toString());
            } else if (key.getCode().equals("code_0")) {                
                inputBuffer.append(0);
                inputDisplay.setText(inputBuffer.toString());
            } 
        }

        // These keys are checked outside the length limit, so clear and confirm still work with 9
        // digits; on a zero value they arrive here with the buffer just emptied above.
        if (key.getCode().equals("code_c")) {
            reset();
        } else if (key.getCode().equals("code_confirm")) {
            // Refills a buffer emptied above, so getValue parses "0".
            if (inputBuffer.length() == 0) {
                inputBuffer.append("0");
            }

            onConfirm();
        }
    }

    @Override
    public void press(int x, int y) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].isInside(x, y)) {
                keys[i].setSelected(true);
                break;
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        inputDisplay.place(getRight() - 16, getTop() + 4, Graphics.TOP | Graphics.RIGHT);
        inputDisplay.draw(g);

        // Placement order matters: the line is placed from the display's bottom, and the keys from
        // the line's bottom.
        lineImage.place(getPosX(), inputDisplay.getBottom() + 4, Graphics.VCENTER | Graphics.HCENTER);
        lineImage.draw(g);

        for (int i = 0; i < keys.length; i++) {
            // With 96-pixel spacing the columns land at posX - 96, posX and posX + 96; rows begin
            // half a key pitch (34) below the line and step by 68.
            keys[i].place(
                    getPosX() - keySpacingX * 3 / 2 + (keySpacingX / 2) + (i % 3) * keySpacingX,
                    lineImage.getBottom() + 4 + (keySpacingY / 2) + (i / 3) * keySpacingY,
                    Graphics.VCENTER | Graphics.HCENTER);
            keys[i].draw(g);
        }

        if (titleImage != null) {
            g.drawImageAligned(titleImage, getLeft() + 16, inputDisplay.getPosY(), Graphics.VCENTER | Graphics.LEFT);
        }
    }

    @Override
    public void release(int x, int y) {
        for (int i = 0; i < keys.length; i++) {
            // onClaim may call reset or onConfirm inside this loop, before the remaining keys are
            // deselected.
            if (keys[i].onNormalClick()) {
                if (keys[i].isInside(x, y)) {
                    keys[i].onClaim();
                }
            }
            keys[i].setSelected(false);
        }
    }

    public void reset() {
        inputBuffer = new StringBuffer();
        inputBuffer.append("0");

        inputDisplay.setText(inputBuffer.toString());
    }

    @Override
    protected void onDetach() {
        for (int i = 0; i < keys.length; i++) {
            keys[i].dispose();
        }
        if (inputDisplay != null) {
            inputDisplay.dispose();
        }
    }

    public int getValue() {
        return Integer.parseInt(inputBuffer.toString());
    }

    protected abstract Image loadTitle();

    protected abstract void onConfirm();

    private class KeyButton extends ButtonBase {

        private String code;
        private Image image;

        public KeyButton(String code) {
            this.code = code;
            this.image = loadImage(code + ".png", 44);
            setRect(posX, posY, image.getWidth(), image.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            if (onNormalClick()) {
                g.drawImageAligned(image, getPosX() + 1, getPosY() + 1, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                g.drawImageAligned(image, getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 4, 1);

            onKeyPressed(this);
        }

        public String getCode() {
            return code;
        }
    }
}
