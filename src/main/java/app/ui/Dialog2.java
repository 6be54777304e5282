/*
 * Draws a dialog made of a framed layout, an optional title and a body that holds a page selector,
 * its "value/total" label and confirm and cancel buttons, and turns pointer input into the
 * abstract onConfirm or onCancel callbacks. Pointer events pass from Dialog2 into the inner
 * DialogBody, which sends them on to the pager or one of the buttons. Layout is redone on every
 * draw: the frame is placed at the dialog's position, the body at the frame's position, and the
 * title against the frame's top-left corner. getSelection exposes the pager's current value.
 */
package app.ui;

import app.audio.SoundEffects;
import app.digits.NumberLabelF;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.widget.button.ButtonBase;
import game.stats.BaseStats;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class Dialog2 extends Sprite
{
	private PanelFrame layout = new PanelFrame();

	private DialogBody body;
	private TextLabel titleLabel;
	
	/**
	 * game must be non-null, because the body reads getMaxExp from it to build the pager range and
	 * the first label text.
	 */
	public Dialog2(BaseStats game)
	{
		this.body = new DialogBody(game);
		setRect(posX, posY, layout.getWidth(), layout.getHeight(), alignment);
	}


	/**
	 * Until this runs no title is drawn, since draw skips a null titleLabel.
	 */
	public void setTitle(String titleTxt)
	{
		titleLabel = new TextLabel(Fonts.fontSize24, titleTxt);
		titleLabel.setBaseColor(0xffffff);
	}

	@Override
	public void draw(Graphics g)
	{
		layout.place(getPosX(), getPosY(), 3);
		layout.draw(g);

		if (body != null)
		{
			body.place(layout.getPosX(), layout.getPosY(), 3);
			body.draw(g);
		}

		if (titleLabel != null)
		{
			titleLabel.place(layout.getLeft() + 32, layout.getTop() + 16, 20);
			titleLabel.draw(g);
		}
	}

	@Override
	public void press(int x,int y)
	{
		// Presses outside the body are dropped, so nothing inside it becomes selected.
		if (body.isInside(x, y))
			body.press(x,y);
	}

	@Override
	public void release(int x, int y)
	{
        // Release is forwarded wherever it lands, so a button pressed inside the body still has
        // its selected flag cleared when the pointer is let go elsewhere.
        body.release(x,y);
	}
	
	@Override
	public void onReleased(int x,int y)
	{
        body.onReleased(x,y);
	}
	
	public abstract void onConfirm();
	public abstract void onCancel();

	@Override
	protected void onDetach()
	{
		if (body != null)
			body.dispose();

		if (layout != null)
			layout.dispose();

		if (titleLabel != null)
			titleLabel.dispose();
	}


    public int getSelection()
    {
        return this.body.pageIndicator.getValue();
    }

	// Page selector with its "page/total" label and the confirm/cancel buttons.
	private class DialogBody extends Sprite
	{
		private PageIndicator pageIndicator;
		private NumberLabelF pageLabel;

		private ButtonBase confirmButton;
		private ButtonBase cancelButton;

        private BaseStats game;

		/**
		 * The pager is built before the label because the label's first text reads the pager's
		 * value.
		 */
		public DialogBody(BaseStats game)
		{
            this.game = game;

            this.pageIndicator = new PageIndicator(game);
			this.pageLabel = new NumberLabelF(pageIndicator.getValue() + "/" + game.getMaxExp());

			this.confirmButton = new ConfirmButton();
			this.cancelButton = new CancelButton();

			setRect(posX, posY, 670, 96, alignment);
		}

        @Override
        public void draw(Graphics g)
        {
            // The label is placed from the pager's right and top edges, so the pager must be
            // placed first in each frame; confirm is likewise placed 24 px left of cancel, so
            // cancel goes first.
            pageIndicator.place(getLeft(), getBottom(), 36);
            pageIndicator.draw(g);

			pageLabel.place(pageIndicator.getRight() - 96, pageIndicator.getTop() - 8, 40);
			pageLabel.draw(g);

			cancelButton.place(getRight(), getPosY(), 10);
			cancelButton.draw(g);

			confirmButton.place(cancelButton.getLeft() - 24, cancelButton.getPosY(), 10);
			confirmButton.draw(g);
        }

		@Override
		public void press(int x, int y)
		{
			// Only the first target hit takes the press, and a button only gets its selected flag
			// here; its action waits for release.
			if (pageIndicator.isInside(x,y))
				pageIndicator.press(x,y);
			else if (cancelButton.isInside(x,y))
				cancelButton.setSelected(true);
			else if (confirmButton.isInside(x, y))
				confirmButton.setSelected(true);
		}

        @Override
        public void release(int x, int y)
        {
            this.pageIndicator.release(x, y);

			// A button fires only if onNormalClick reports true and the release point is still
			// inside it, so sliding off a pressed button cancels it; cancel is checked first and
			// at most one button fires.
			if (cancelButton.onNormalClick() && cancelButton.isInside(x, y))
	            cancelButton.onClaim();
			else if (confirmButton.onNormalClick() && confirmButton.isInside(x, y))
				confirmButton.onClaim();

			// Both flags are cleared after every release, whether or not a button fired.
			confirmButton.setSelected(false);
			cancelButton.setSelected(false);
        }

		@Override
		public void onReleased(int x,int y)
		{
			this.pageIndicator.onReleased(x,y);
		}

        @Override
        protected void onDetach()
        {
            if (pageIndicator != null)
                pageIndicator.dispose();

            if (pageLabel != null)
                pageLabel.dispose();

            if (confirmButton != null)
                confirmButton.dispose();

            if (cancelButton != null)
                cancelButton.dispose();
        }

		private class ConfirmButton extends FrameButton
		{
			@Override
			public Image loadIcon()
			{
				return loadImage("word_confirm.png", 7);
			}

			@Override
			public void onClaim()
			{
                SoundEffects.playSound((byte) 4, 1);

				onConfirm();
			}
		}


		private class CancelButton extends FrameButton
		{
			@Override
			public Image loadIcon()
			{
				return loadImage("word_cancel.png", 7);
			}

			@Override
			public void onClaim()
			{
                SoundEffects.playSound((byte) 3, 1);

				onCancel();
			}
		}

		// Keeps the "page/total" label in sync whenever the page changes.
		private class PageIndicator extends Pager
		{
			private BaseStats game;

			public PageIndicator(BaseStats game)
			{
				// Passes 1 and one less than getMaxExp to Pager, while the label keeps getMaxExp
				// as the total; with getMaxExp 10 the pager gets 1 and 9 and the label reads like
				// "3/10".
				super(1, game.getMaxExp() - 1);

				this.game = game;
			}

			@Override
			public void onValueChanged()
			{
				// Each of the three callbacks writes the same text, so the label follows the pager
				// during a drag, at its end and on any value change.
				pageLabel.setText(getValue() + "/" + game.getMaxExp());
			}

			@Override
			public void onDragEnd()
			{
				pageLabel.setText(getValue() + "/" + game.getMaxExp());
			}

			@Override
			public void onDragUpdate()
			{
				pageLabel.setText(getValue() + "/" + game.getMaxExp());
			}
		}
	}
}
