import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base class of the game: it creates the GameCanvas, runs the frame loop and passes the
 * system events on to the hooks that GameMidlet overrides.
 */
public abstract class GameBase extends MIDlet implements Runnable
		{
		/**
		 * A target of 50 ms per frame, about 20 frames a second.
		 */
		private static final int FRAME_PERIOD = 50;

		public static MIDlet midlet;
		public static Display display;
		public static boolean repaintPending;
		// Milliseconds between the last two frames.
		public static int frameDelta;
		private static GameBase game;
		private static GameCanvas canvas;
		private static boolean initialized;
		private static boolean paused;
		private static Thread thread;

		// Runs once, after the canvas exists and before the first frame.
		protected abstract void initialize();

		// Every frame, after the keys of the frame are read.
		protected abstract void updateGame();

		// Every frame, inside Canvas.paint while GameCanvas.graphics is valid.
		protected abstract void paint();

		// The game is hidden or paused.
		protected abstract void onHide();

		// The game is shown again.
		protected abstract void onShow();

		// The screen size changed.
		protected abstract void onSizeChanged();

		// The MIDlet is destroyed.
		protected abstract void onDestroy();

		protected void startApp()
				{
				// On a resume the canvas is still current. Setting it again would make MicroEmulator
				// send showNotify and then hideNotify, which would leave the game paused.
				if(GameBase.game != null)
						{
						// A resume only sends "shown" and returns before a second canvas or thread
						// is made.
						handleEvent(3);
						return;
						}
				GameBase.midlet = this;
				GameBase.game = this;
				GameBase.display = Display.getDisplay(this);
				GameBase.canvas = new GameCanvas();
				GameBase.display.setCurrent(GameBase.canvas);
				initialize();
				// Set only after initialize(), so events raised by setCurrent or initialize are
				// dropped.
				GameBase.initialized = true;
				GameBase.thread = new Thread(this);
				GameBase.thread.start();
				}

		protected void pauseApp()
				{
				handleEvent(1);
				}

		protected void destroyApp(final boolean unconditional)
				{
				// The loop runs only while this field is its own thread, so nulling it ends the
				// loop at its next check.
				GameBase.thread = null;
				if(GameBase.initialized)
						{
						GameBase.game.onDestroy();
						}
				}

		public void run()
				{
				long last = System.currentTimeMillis();
				while(GameBase.thread == Thread.currentThread())
						{
						final long now = System.currentTimeMillis();
						// Near 0 on the first frame, since last starts at the loop's start.
						GameBase.frameDelta = (int)(now - last);
						last = now;
						GameCanvas.updateKeys();
						// While paused, keys are still read and frames still painted; only the
						// game update stops.
						if(!GameBase.paused)
								{
								GameBase.game.updateGame();
								}
						GameBase.repaintPending = true;
						GameBase.canvas.repaint();
						// Waits for paint to finish so the frame's time includes its drawing.
						GameBase.canvas.serviceRepaints();
						final long spent = System.currentTimeMillis() - now;
						try
								{
								// Sleeps for what is left of the 50 ms, e.g. 20 ms after a 30 ms
								// frame, and always at least 1 ms so other threads run after a
								// long frame.
								Thread.sleep(Math.max(1, FRAME_PERIOD - spent));
								}
						catch(InterruptedException ex)
								{
								}
						}
				}

		// 1: hidden, 3: shown, 4: size changed. Events before initialize() has run are dropped.
		public static void handleEvent(final int code)
				{
				if(!GameBase.initialized)
						{
						return;
						}
				if(code == 1)
						{
						GameBase.game.onHide();
						// onHide runs before paused is set, and onShow after it is cleared.
						GameBase.paused = true;
						}
				else if(code == 3)
						{
						GameBase.paused = false;
						GameBase.game.onShow();
						}
				else if(code == 4)
						{
						GameBase.game.onSizeChanged();
						}
				}

		public static void paintFrame()
				{
				GameBase.game.paint();
				}

		// Every frame is repainted; a request only marks the next one as wanted.
		public static void requestRepaint()
				{
				GameBase.repaintPending = true;
				}

		public static void yieldLoading()
				{
				Thread.yield();
				}

		public static void logError(final String message)
				{
				System.out.println("Error: " + message);
				}
		}
