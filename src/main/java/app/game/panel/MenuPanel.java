/*
 * Tab bar with four actions. createItems supplies the icons, the constructor attaches one Callback
 * each to items 0, 1, 2 and 4, and each Callback forwards to the matching MenuListener method.
 * Slot 3 has a null icon and gets no listener.
 */
package app.game.panel;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;
import javax.graphics.Image;

public class MenuPanel extends TabBar
{
    private MenuListener listener;
    
    public MenuPanel()
    {
        //链接第一按钮动作
        // Link first button action
        items[0].setClickListener(new FirstAction());
        //链接第二按钮动作
        // Link second button action
        items[1].setClickListener(new SecondAction());
        //链接第三按钮动作
        // Link third button action
        items[2].setClickListener(new ThirdAction());
        //链接最后一个按钮动作
        // Link last button action
        items[4].setClickListener(new FourthAction());
    }
    
    /**
     * Must be set before any button is clicked, because every action calls listener without a null
     * check.
     */
    public void setListener(MenuListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * 按钮图标，空位不显示按钮
     * Button icons, a null slot shows no button
     */
    @Override
    protected Image[] createItems()
    {
        // Array order fixes the slot indices the constructor uses, so moving an icon changes which
        // listener method its button triggers.
        return new Image[]{loadImage("function_icon_storage.png", 5), loadImage("function_icon_extract.png", 5), loadImage("function_icon_treasury.png", 5), null, loadImage("function_icon_exit.png", 5)};
    }
    
    /**
     * 第一动作
     */
    private class FirstAction implements Callback
    {
        @Override
        public void onAction()
        {
            listener.openFirst();
        }
    }
    
    /**
     * 第二动作
     */
    private class SecondAction implements Callback
    {
        @Override
        public void onAction()
        {
            listener.openSecond();
        }
    }
    
    /**
     * 第三动作
     */
    private class ThirdAction implements Callback
    {
        @Override
        public void onAction()
        {
            listener.openThird();
        }
    }
    
    /**
     * 第四动作
     */
    private class FourthAction implements Callback
    {
        @Override
        public void onAction()
        {
            listener.openFourth();
        }
    }
}
