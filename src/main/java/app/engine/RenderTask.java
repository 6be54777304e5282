/*
 * Runs one redraw off the frame thread, then lowers GameCanvas.runCount.
 */
package app.engine;

class RenderTask extends Thread {

    private final GameCanvas game;

    RenderTask(GameCanvas g) {
        game = g;
    }

    public void run() {
        game.refresh();
        GameCanvas.runCount--;
    }
}
