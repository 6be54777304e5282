/*
 * Runs a queue of tutorial steps one at a time as a screen component. Only the first step in the
 * Vector receives drawing and touch input. That step is started lazily on the first frame in which
 * it reports itself inactive. Subclasses add steps in order, each step removes itself when
 * finished, and onAllStepsDone fires once the queue is empty.
 */
package app.tutorial;

import app.engine.Component;

import java.util.Vector;

import javax.graphics.Graphics;

public abstract class TutorialChain extends Component {
   private Vector steps = new Vector();

   protected abstract void onAllStepsDone();

   @Override
   public void release(int x, int y) {
      // Release events go to the head step's onTouchMove, while onReleased below goes to
      // onTouchUp.
      if(!this.steps.isEmpty()) {
         ((TutorialStep)this.steps.firstElement()).onTouchMove(x, y);
      }

   }

   @Override
   public void press(int x, int y) {
      if(!this.steps.isEmpty()) {
         ((TutorialStep)this.steps.firstElement()).onTouchDown(x, y);
      }

   }

   @Override
   public void draw(Graphics g) {
      if(!this.steps.isEmpty()) {
         TutorialStep step = (TutorialStep)this.steps.firstElement();
         // isActive stays false until start has run, so start is called on the first frame the
         // step is at the head.
         if(!step.isActive()) {
            step.start();
         }

         step.render(g);
      }

   }

   @Override
   public void onReleased(int x, int y) {
      if(!this.steps.isEmpty()) {
         ((TutorialStep)this.steps.firstElement()).onTouchUp(x, y);
      }

   }

   public void addStep(TutorialStep step) {
      this.steps.addElement(step);
   }

   public void removeStep(TutorialStep step) {
      this.steps.removeElement(step);
      // The step is stopped even if it was not queued, and every call that leaves the queue empty
      // runs onAllStepsDone, removal of the last step included.
      if(step != null) {
         step.stop();
      }

      if(this.steps.isEmpty()) {
         this.onAllStepsDone();
      }

   }
}
