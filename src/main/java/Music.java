import java.util.Vector;

/**
 * The scene objects drawn in the current view: door sprites (kind 0), room objects (kind 1) and
 * corridor decor (kind 2). Their ids overlap between kinds, so an object is always matched by kind
 * and id. Positions are in board coordinates; the view offset is added when drawing. All of them
 * share one generic sprite whose animation is picked from the kind, id and state.
 */
public final class Music
		{
		private static final class SceneObject
				{
				int id;
				int kind;
				int state;
				int x;
				int y;
				}

		/**
		 * SceneObjects in the order added, which is also the drawing order.
		 */
		private static final Vector objects = new Vector();
		private static FrameSet frames;
		private static Sprite sprite;

		// Loads the graphics before the first room of a game. addSprite loads them too, since a game
		// resumed in a corridor adds sprites without calling start().
		public static void start()
				{
				if(Music.sprite == null)
						{
						Music.frames = GameCanvas.loadFrameSet(16777816, false);
						Music.sprite = Sprite.load(16777817, 1);
						}
				}

		public static void clear()
				{
				Music.objects.removeAllElements();
				}

		// The flag (the object's config) only concerns its hit area, which Board keeps.
		public static Object addSprite(final int id, final int kind, final byte state, final byte flag, final int x, final int y)
				{
				// Loads only when the sprite is still null, so repeated calls are cheap.
				start();
				final SceneObject object = new SceneObject();
				object.id = id;
				object.kind = kind;
				object.x = x;
				object.y = y;
				// Twelve animations per kind, so objects of one kind differ by id and state.
				object.state = Music.sprite.frameAt(kind * 12 + (id + (state & 0xFF)) % 12);
				Music.objects.addElement(object);
				return object;
				}

		// Removes the picked-up object id from the view.
		public static void removeRoomObject(final int id)
				{
				// Going backwards keeps removals from skipping the next element, so every match is
				// removed.
				for(int i = Music.objects.size() - 1; i >= 0; --i)
						{
						final SceneObject object = (SceneObject)Music.objects.elementAt(i);
						if(object.kind == 1 && object.id == id)
								{
								Music.objects.removeElementAt(i);
								}
						}
				}

		public static void update()
				{
				for(int i = 0; i < Music.objects.size(); ++i)
						{
						final SceneObject object = (SceneObject)Music.objects.elementAt(i);
						// Advanced by the milliseconds of the last frame.
						object.state = Music.sprite.advance(object.state, GameBase.frameDelta);
						}
				}

		// Draws every object in the order added, during paint.
		public static void drawAll()
				{
				for(int i = 0; i < Music.objects.size(); ++i)
						{
						final SceneObject object = (SceneObject)Music.objects.elementAt(i);
						// Board to screen, the opposite of the shift in Board.slotAt.
						Music.sprite.drawFrame(object.state, Music.frames, object.x + GameMidlet.getOffsetX(), object.y + GameMidlet.getOffsetY(), 0);
						}
				}
		}
