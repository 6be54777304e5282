package game;

import javax.graphics.Graphics;

/**
 * 定义可绘制精灵对象的抽象行为接口。
 *
 * <p>例如：
 * <pre>
 *     class TestSprite implements Sprite
 * </pre>
 *
 * @see Painter
 */
public interface Sprite
{
    /**
     * 获取一个整数，该整数表述当前Spirte在渲染绘制到屏幕时的顺序标识。
     * @see #draw(Graphics,int,int)
     */
    int getZOrder();

    /**
     * 绘制当前对象到屏幕。
     *
     * @param g         指定当前绘制到屏幕的画笔器。
     * @param x         视图在X方向的偏移，从对象坐标中减去。
     * @param y         视图在Y方向的偏移，从对象坐标中减去。
     */
    void draw(Graphics g, int x, int y);

    /** 获取当前绘制对象的宽度。 */
    int getWidth();

    /** 获取当前绘制对象的高度。 */
    int getHeight();
}
