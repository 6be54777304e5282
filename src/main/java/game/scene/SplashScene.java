/*
 * Splash screen that shows falling columns followed by a star effect, then hands a snapshot of its
 * final image to GameManager. init builds the MainLayer, draw renders it plus a version logo each
 * frame, and prepare polls until the layer reports finished. MainLayer paints everything into an
 * offscreen image the size of its background and scales that image to the screen, so layout
 * numbers are in background pixels. The six columns start 200 ms apart, and the character's star
 * shower starts only after the last column finishes.
 */
package game.scene;

import android.graphics.Matrix;

import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import app.game.GameManager;
import app.battle6.ImageLoader;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

import game.sprite2.Character;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SplashScene extends Component
{
	private MainLayer mainLayer;
	private Image loadedImage;
	
	/**
	 * Loaded here as a fallback; the constructor replaces it from the asset path and keeps this
	 * one if that load throws.
	 */
	private ImageLayer versionLogo = new ImageLayer(ImageLoader.acquireImage("ver.png", 21));

	public SplashScene()
	{
		try
		{
			Image image = Image.fromAsset("/res/ver.png");
			versionLogo = new ImageLayer(image);
		}
		catch(Exception e)
		{
			
		}
		//loadImage等逻辑放到getLowerImage中
	}
	
	@Override
	public void onRemoved()
	{
		
	}

	@Override
	public void prepare()
	{
		// Runs only once: afterwards mainLayer is null and loadedImage is set, so the check fails
		// on later calls.
		if (mainLayer != null && mainLayer.isFinished() && loadedImage == null)
		{
			// The finished layer is drawn once into a screen-sized image, and that image is what
			// the new GameManager receives.
			loadedImage = GameMain.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight); // 为游戏主屏幕设置缓冲区
			Graphics graphics = loadedImage.getGraphics();
			mainLayer.draw(graphics); // 绘制主层图像
			mainLayer.dispose(); // 主层图像绘制完毕，消灭之
			mainLayer = null; // 让垃圾收集工具(GC)尽快回收

			ScreenStack.replaceAll(new GameManager(loadedImage)); // 使用管理器替换当前界面
		}
	}

	@Override
	public void draw(final Graphics g)
	{
		if (mainLayer != null)
		{
			mainLayer.draw(g);
		}
		if (versionLogo != null)
		{
			// Centered horizontally, one fifth of the screen height above the bottom edge, so y is
			// 640 on an 800-pixel-high screen.
			versionLogo.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - GameCanvas.screenHeight / 5, 3);
			versionLogo.draw(g);
		}
	}
	
	@Override
	public void init()
	{
		mainLayer = new MainLayer();
	}

	/**
	 * 主图层类
	 * */
	public class MainLayer extends Sprite
	{
		private Image background = loadImage("bg.png", 41);// 1.3 背景
		private ColumnSprite[] bars = new ColumnSprite[6];
		private Character character;
		
		private Image canvasImage;
		private Graphics canvasGraphics;
		private Matrix scaleMatrix;
		
		public MainLayer()
		{
			String[][] fileNames = { { "M0", "M1", "M2", "M3", "M4", "M5" },
										{"oa0","oa1","oa2","oa3","oa4","oa5"},
										{"ha0","ha1","ha2","ha3","ha4","ha5"},
										{"ob0","ob1","ob2","ob3","ob4","ob5"},
										{"hb0","hb1","hb2","hb3","hb4","hb5"},
										{"oc0","oc1","oc2","oc3","oc4","oc5"} };
			
			int totalWidth = 0;
			
			for (int i = 0; i < bars.length; i++) 
			{
				// Each column gets six image names and lands with its bottom at 310 in background
				// pixels. The x and y given here are overridden by the placement loop below.
				bars[i] = new ColumnSprite(200, 0, 33, 310, fileNames[i], 6);
				// Delays of 0, 200, ..., 1000 ms stagger the columns from left to right.
				bars[i].setDelay(i * 200);
				totalWidth += bars[i].getWidth();
			}

			character = new Character();

			// A background 800 wide and columns 600 wide in total give startX 100, so the columns
			// sit at 100, 100 + w0, and so on.
			int startX = (background.getWidth() - totalWidth) / 2; // 使各列整体水平居中的起始X坐标
			int addX = 0;
			
			for (int i = 0; i < bars.length; i++)
			{
				if (i == 0)
				{
					// 设置「文字」的位置
					bars[i].place(startX, 0, 36);
					addX += bars[i].getWidth();
				}
				else
				{
					bars[i].place(startX + addX, 0, 36);
					addX += bars[i].getWidth();
				}
			}
			
			canvasImage = GameMain.createImage(background.getWidth(), background.getHeight());
			canvasGraphics = canvasImage.getGraphics();
			float scaleW, scaleH;
			
			scaleW = background.getWidth();
			scaleH = background.getHeight();
			
			// Each axis is scaled on its own, so aspect ratio is not kept; a 1600-pixel screen
			// over an 800-pixel background gives 2.0.
			scaleW = (float) GameCanvas.screenWidth / scaleW;
			scaleH = (float) GameCanvas.screenHeight / scaleH;
			
			scaleMatrix = new Matrix();
			scaleMatrix.setScale(scaleW, scaleH);
			scaleMatrix.postTranslate(0, 0);
		}
		
		@Override
		public void draw(final Graphics g)
		{
			if (canvasImage != null)
			{
				// Everything is composed at background size first, and only the finished canvas is
				// scaled onto the target.
				drawAll(canvasGraphics);
				g.drawImageMatrix(canvasImage, scaleMatrix);
			}
		}
		
		public void drawAll(final Graphics g)
		{
			g.drawImageAligned(background, 0, 0, 20); // 1.3 绘制背景

			// 2.5绘制loading动画，
			for (int i = 0; i < bars.length; i++)
			{
				bars[i].draw(g);
			}
			
			// Placed in background pixels, like the columns.
			character.place(610, 365, 20);
			
			// The stars start once the sixth column, the one with the longest delay, has finished
			// its frame sequence.
			if (bars[5].isFinished())
			{
				character.setVisible(true);
			}
			
			character.draw(g);
		}

		/**
		 * 判断动画是否完成
		 * 
		 * @return boolean y - 是
		 *         n - 否
		 */
		public boolean isFinished()
		{
			// Completion comes from the star shower, which can only end after setVisible has let
			// it be drawn.
			return character.isFinished();
		}

		@Override
		public void onDetach() 
		{
			for (int i = 0; i < bars.length; i++)
			{
				bars[i].dispose(); // 消灭之
			}
			
			character.dispose();
			
			canvasImage = null;
		}

	} // end_of main_layer

}
