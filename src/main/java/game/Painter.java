package game;

import javax.graphics.Graphics;

/**
 * 定义绘图动作对象的抽象概念。
 *
 * <p>例如：
 * <pre>
 *     class TestPainter implements Painter
 * </pre>
 *
 * @see Sprite
 */
public interface Painter
{
    /**
     * scaleX and scaleY are passed as floats alongside the integer offset.
     */
    void paint(final Graphics g, int x, int y, float scaleX, float scaleY);
}
