/*
 * When executed, points the camera's target field at the stored sprite; both are fixed at
 * construction.
 */
package game.effects2;

import game.Camera;
import game.Sprite;

public class SetFieldAction
implements Action
{
    private Camera camera;
    private Sprite sprite;

    public SetFieldAction(Camera camera, Sprite sprite)
    {
        this.camera = camera;
        this.sprite = sprite;
    }

    @Override
    public void execute()
    {
        camera.target = sprite;
    }
}
