/*
 * Tab bar in which four tabs each pass their tap to the FusionActions given through setActions.
 * Index 3 has no icon and no listener.
 */
package game.fusion;

import app.ui.dialog.footer.TabBar;
import app.ui.listener3.Callback;
import javax.graphics.Image;

public class FusionMenu extends TabBar {
	private FusionActions actions;

	/**
	 * setActions must be called before any tab is tapped, because every callback calls actions
	 * directly.
	 */
	public FusionMenu() {
		items[0].setClickListener(new ImmolateAction());
		items[1].setClickListener(new EvolutionAction());
		items[2].setClickListener(new FusionAction());
		items[4].setClickListener(new ExitAction());
	}

	public void setActions(FusionActions actions) {
		this.actions = actions;
	}

	@Override
	protected Image[] createItems() {
		return new Image[]{
				loadImage("function_icon_immolate.png", 5),
				loadImage("function_icon_evolution.png", 5),
				loadImage("function_icon_fusion.png", 5),
				null,
				loadImage("function_icon_exit.png", 5)
		};
	}

	private class ImmolateAction implements Callback {
		@Override
		public void onAction() {
			actions.immolate();
		}
	}

	private class EvolutionAction implements Callback {
		@Override
		public void onAction() {
			actions.evolve();
		}
	}

	private class FusionAction implements Callback {
		@Override
		public void onAction() {
			actions.fuse();
		}
	}

	private class ExitAction implements Callback {
		@Override
		public void onAction() {
			actions.exit();
		}
	}
}
