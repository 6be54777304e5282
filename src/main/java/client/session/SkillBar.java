/*
 * Holds a scene controller and an action manager, each null until its setter, setWorld or
 * setScreen, is called.
 */
package client.session;

import game.battle.SceneController;

public class SkillBar
{
    private SceneController scene;
    private ActionManager actionManager;
    
    public SkillBar()
    {
        scene = null;
        actionManager = null;
    }

    public void setWorld(SceneController scene)
    {
        this.scene = scene;
    }

    public void setScreen(ActionManager screen)
    {
        actionManager = screen;
    }
    
}
