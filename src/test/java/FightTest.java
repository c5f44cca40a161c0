import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fights (sub-state 4). The first test is the job as a new user meets it; the others are the
 * rules it rests on, each in a fight started the way a room starts it (the room is left with key 0,
 * or, for the last fight, entered). Where a test sets state directly (the crosshair, a creature's
 * state, ammunition), it does so between frames, with the frame loop stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest
		{
		/**
		 * Key code 48 is the '0' key (Canvas.KEY_NUM0).
		 */
		private static final int KEY_0 = 48;

		/**
		 * Name order runs this first: it alone starts from a new user's first run. The later tests
		 * reuse the game it leaves running, or the saved game.
		 */
		@Test
		public void a_aNewUserWinsAFightAndLosesTheNextToTheGameOverScreen() throws Exception
				{
				toChapterTwo();
				// Walking to room 1 is the corridor's job: the room is entered as the corridor enters it.
				halted("enterLevel", 1);
				Emulator.press(KEY_0);
				Emulator.waitFor("gameStage", 4);
				assertEquals(1, i("enemyType"));
				// Steer the crosshair onto the creature with the arrow keys and fire while it shows
				// "over the creature", until the creature dies.
				final GameCanvas canvas = GameCanvas.instance;
				int held = 0;
				// Polls every 25 ms until the creature's health is 0, for at most 60 s.
				for(long end = System.currentTimeMillis() + 60000; i("enemyHealth") > 0 && System.currentTimeMillis() < end; Thread.sleep(25))
						{
						// Mode 12 is the "over the creature" crosshair, as the test of the
						// crosshair shows. The held key is let go so the aim stays put while
						// firing.
						if(i("cursorMode") == 12 || b("bonusWindowOpen"))
								{
								release(held);
								held = 0;
								fire();
								continue;
								}
						// The target is 10 right of and 31 below the sprite's position.
						final int dx = i("enemyX") + ((Integer)call("getSpriteX")).intValue() + 10 - i("aimX");
						final int dy = i("enemyY") + ((Integer)call("getSpriteY")).intValue() + 31 - i("aimY");
						// Within 3 px no key is pressed; x is brought in before y.
						final int key = Math.abs(dx) > 3 ? Emulator.action(dx > 0 ? Canvas.RIGHT : Canvas.LEFT) : Math.abs(dy) > 3 ? Emulator.action(dy > 0 ? Canvas.DOWN : Canvas.UP) : 0;
						// A key is pressed only when the direction changes, so a held key stays
						// held instead of being pressed again.
						if(key != held)
								{
								release(held);
								if(key != 0)
										{
										canvas.keyPressed(key);
										}
								held = key;
								}
						}
				// No key may stay held into the next part.
				release(held);
				// The dying creature ends the fight, the room counts as cleared and play goes on in
				// the corridor, where the script of a first win shows text 14.
				Emulator.waitFor("gameStage", 1);
				assertTrue(((boolean[])Emulator.get("levelCleared"))[1]);
				Emulator.waitFor("levelTextId", 14);
				closeTexts();
				// The fight of room 3, met with 5% health: the creature's first attack ends the game.
				fight(3);
				// Health is set after the fight starts, so the start cannot restore it.
				halted("setHealth", 5);
				// This waits at most 20 s.
				for(int n = 0; n < 400 && !b("defeatDialogShown"); ++n)
						{
						Thread.sleep(50);
						}
				assertTrue(b("defeatDialogShown"));
				assertEquals(-1, i("enemyType"));
				Emulator.press(Emulator.RIGHT_SOFT);
				Emulator.waitFor("gameState", 6);
				}

		@Test
		public void b_aShotHitsTheCreatureOrStunsItAtAWeakPointAndMissesBesideIt() throws Exception
				{
				fight(9);
				// The huge attack timer keeps the creature from attacking while the shots are
				// checked.
				Emulator.halted(new Emulator.Step() { public void run() { setAmmo(1, 5, 5); set("attackTimer", 1000000); } });
				final int body[] = bodyPoint();
				// Beside the creature: the round is spent, the creature is untouched.
				shootAt(5, i("enemyY"));
				assertEquals(100, i("enemyHealth"));
				assertAmmo(1, 4, 4);
				// Its body: 20 (weapon 1) less 60% armour (type 3).
				shootAt(body[0], body[1]);
				// 20 less 60% is 8, so 100 becomes 92.
				assertEquals(92, i("enemyHealth"));
				assertAmmo(1, 3, 3);
				// Weak point 0 stuns: no damage yet, and the creature's timers stand still.
				shootAt(i("enemyX") + i("enemyOffsetX") + ((Integer)call("getHotspotX", 0)).intValue(), i("enemyY") + i("enemyOffsetY") + ((Integer)call("getHotspotY", 0)).intValue());
				assertTrue(b("enemyStunned"));
				assertEquals(0, i("weakPoint"));
				assertEquals(92, i("enemyHealth"));
				assertAmmo(1, 2, 2);
				// Taken while stunned, to show below that they stand still until the bonus window.
				final int attackTimer = i("attackTimer");
				final int sceneTimer = i("sceneTimer");
				// A shot in the window after the stun: 20 x 30 / 10 bonus, less the armour, and no
				// round spent.
				for(int n = 0; n < 100 && !b("bonusWindowOpen"); ++n)
						{
						Thread.sleep(20);
						}
				assertEquals(attackTimer, i("attackTimer"));
				assertEquals(sceneTimer, i("sceneTimer"));
				fire();
				// 20 x 30 / 10 = 60, less 60% is 24, so 92 becomes 68.
				assertEquals(68, i("enemyHealth"));
				assertTrue(b("weakPointHit"));
				assertFalse(b("enemyStunned"));
				assertAmmo(1, 2, 2);
				}

		@Test
		public void b_theCrosshairShowsItIsOverTheCreatureWhenItGetsThereWithNoKeyAndAShotThenHits() throws Exception
				{
				// Type 2 stands at its spot; the crosshair is carried onto it and off it as its drift
				// carries it, between frames, with no key.
				fight(5);
				// aimX = 5 puts the crosshair off the creature; the 150 ms lets frames pass, with
				// no key pressed.
				Emulator.halted(new Emulator.Step() { public void run() { set("attackTimer", 1000000); set("sceneTimer", 1000000); set("aimX", 5); } });
				Thread.sleep(150);
				assertEquals(13, i("cursorMode"));
				Emulator.halted(new Emulator.Step() { public void run() { set("aimX", i("enemyX") + ((Integer)call("getSpriteX")).intValue() + 28); set("aimY", i("enemyY") + ((Integer)call("getSpriteY")).intValue() + 24); } });
				Thread.sleep(150);
				assertEquals(12, i("cursorMode"));
				fire();
				// The point may lie on a weak point, so either a hit or a stun counts.
				assertTrue(i("enemyHealth") < 100 || b("enemyStunned"));
				}

		@Test
		public void c_theCreatureAttacksOnItsTimersAndTheHealthFallsToTheGameOverScreen() throws Exception
				{
				fight(9);
				halted("setHealth", 100);
				// A wind-up: the creature jumps, lands its attack (10) and idles again.
				Emulator.halted(new Emulator.Step() { public void run() { set("attackTimer", 1000000); state("getWindupFrame"); set("dodging", Boolean.TRUE); } });
				waitForHealth(90);
				assertEquals(0, i("enemyState"));
				// The roll from idle: until it is the hover, whose strong attack comes 2500 ms later
				// and takes 20.
				for(int n = 0; n < 40 && i("attackTimer") <= 2000; ++n)
						{
						Emulator.halted(new Emulator.Step() { public void run() { state("getRestFrame"); set("attackTimer", -1); } });
						Thread.sleep(60);
						}
				// Still 90: the hover has not struck yet.
				assertEquals(90, i("playerHealth"));
				waitForHealth(70);
				assertFalse(b("strongAttack"));
				// The attack that takes the last health ends the game; the game-over screen's left
				// key goes on from the saved game, with full health.
				halted("setHealth", 10);
				Emulator.halted(new Emulator.Step() { public void run() { state("getWindupFrame"); set("dodging", Boolean.TRUE); } });
				for(int n = 0; n < 100 && !b("defeatDialogShown"); ++n)
						{
						Thread.sleep(50);
						}
				assertTrue(b("defeatDialogShown"));
				assertFalse(b("fightActive"));
				Emulator.press(Emulator.LEFT_SOFT);
				waitForHealth(100);
				assertEquals(7, i("gameState"));
				assertFalse(b("defeatDialogShown"));
				}

		@Test
		public void d_anEmptyMagazineReloadsAfterItsDelayAndAnEmptyWeaponGivesWayToTheNext() throws Exception
				{
				fight(9);
				// The total counts the loaded round too: 1 of 17 leaves 0 of 16 after a shot.
				Emulator.halted(new Emulator.Step() { public void run() { setAmmo(1, 1, 17); set("attackTimer", 1000000); } });
				shootAt(5, i("enemyY"));
				assertAmmo(1, 0, 16);
				// Nothing fires while weapon 1 reloads (2500 ms), then its magazine holds 15.
				fire();
				assertAmmo(1, 0, 16);
				// 1800 ms is short of the 2500 ms reload.
				Thread.sleep(1800);
				assertAmmo(1, 0, 16);
				for(int n = 0; n < 60 && ((int[])Emulator.get("loadedRounds"))[1] == 0; ++n)
						{
						Thread.sleep(50);
						}
				assertAmmo(1, 15, 16);
				// Weapon 1's last round: weapon 2 (item 120) takes over and loads after 5000 ms.
				Emulator.halted(new Emulator.Step() { public void run() { setAmmo(2, 0, 4); setAmmo(1, 1, 1); Device.addItem(120); } });
				fire();
				assertEquals(2, i("activeSlot"));
				// 4500 ms is short of the 5000 ms load.
				Thread.sleep(4500);
				assertAmmo(2, 0, 4);
				for(int n = 0; n < 60 && ((int[])Emulator.get("loadedRounds"))[2] == 0; ++n)
						{
						Thread.sleep(50);
						}
				assertAmmo(2, 4, 4);
				// With no rounds anywhere, weapon 0 fires without end.
				Emulator.halted(new Emulator.Step() { public void run() { setAmmo(2, 1, 1); } });
				fire();
				assertEquals(0, i("activeSlot"));
				final int loaded = ((int[])Emulator.get("loadedRounds"))[0];
				fire();
				// A total of -1 does not fall when weapon 0 fires; only its loaded count falls, by
				// 1.
				assertAmmo(0, loaded - 1, -1);
				}

		@Test
		public void e_theCreaturesMoveAndChooseTheirAttacksOnTheirTimersAndRolls() throws Exception
				{
				// Type 2 changes its spot when its timer runs out, under a held transition, and
				// stands at the new spot.
				fight(5);
				// A scene timer of 0 runs out on the next frame and moves the creature.
				Emulator.halted(new Emulator.Step() { public void run() { set("attackTimer", 1000000); set("sceneTimer", 0); } });
				// This assumes the creature starts at spot 0; it waits at most 2 s.
				for(int n = 0; n < 40 && i("enemySpot") == 0; ++n)
						{
						Thread.sleep(50);
						}
				final int spot = i("enemySpot");
				assertTrue(spot != 0);
				// Time for the transition to finish before the position is checked.
				Thread.sleep(800);
				assertEquals(2, i("bgState"));
				assertEquals(((int[])Emulator.get("scene2X"))[spot], i("enemyX"));
				assertEquals(((int[])Emulator.get("scene2Y"))[spot], i("enemyY"));
				// Type 3 rolls from idle: a dodging wind-up, a hover with a 2500 ms fuse, or a roam.
				fight(9);
				boolean windUp = false, hover = false, roam = false;
				for(int n = 0; n < 80 && !(windUp && hover && roam); ++n)
						{
						// dodging is cleared first, so true afterwards can only come from this
						// roll. The checks below go wind-up, then hover, then roam.
						Emulator.halted(new Emulator.Step() { public void run() { state("getRestFrame"); set("attackTimer", -1); set("dodging", Boolean.FALSE); } });
						Thread.sleep(60);
						if(b("dodging"))
								{
								windUp = true;
								}
						else if(i("attackTimer") > 2000)
								{
								hover = true;
								}
						else if(i("enemyState") != 0)
								{
								roam = true;
								}
						}
				assertTrue(windUp && hover && roam);
				}

		@Test
		public void f_theLastFightStartsOnEnteringItsRoomAndItsWinReturnsToTheRoom() throws Exception
				{
				toChapterTwo();
				closeTexts();
				// Chapter 3 begins by its own script (that of item 115).
				halted("runScript", script(4, 115));
				closeTexts();
				// This room's fight starts on entry; no key 0.
				halted("enterLevel", 25);
				Emulator.waitFor("gameStage", 4);
				assertEquals(4, i("enemyType"));
				for(int n = 0; n < 40 && b("introBlinking"); ++n)
						{
						Thread.sleep(50);
						}
				// Health 1, so one body shot kills.
				Emulator.halted(new Emulator.Step() { public void run() { setAmmo(1, 5, 5); set("attackTimer", 1000000); set("enemyHealth", 1); } });
				final int body[] = bodyPoint();
				shootAt(body[0], body[1]);
				assertEquals((Integer)call("getDyingFrame"), Emulator.get("enemyState"));
				// Two seconds on, the dying creature still holds the fight.
				Thread.sleep(2000);
				assertEquals(4, i("gameStage"));
				Emulator.waitFor("gameStage", 0);
				assertEquals(25, i("enteredLevel"));
				assertTrue(((boolean[])Emulator.get("levelCleared"))[25]);
				Emulator.waitFor("levelTextId", 26);
				}

		// A new user's first game, brought to chapter 2 (room 10) by reading the text that ends
		// chapter 1; once that is done, the running game is used, or the saved game is continued.
		private static void toChapterTwo() throws Exception
				{
				Emulator.start("GameMidlet");
				// Already playing: the game left by an earlier test is reused.
				if(i("gameState") == 7)
						{
						return;
						}
				// Main menu, as a game over leaves it.
				if(i("gameState") == 6)
						{
						Emulator.press(Emulator.action(Emulator.FIRE));
						Emulator.press(Emulator.action(Emulator.FIRE));
						Emulator.waitFor("gameState", 7);
						return;
						}
				Emulator.toMainMenu();
				Emulator.press(Emulator.action(Emulator.FIRE));
				Emulator.waitFor("gameState", 7);
				// The demo's three-minute end would cut the fights short (and a demo keeps no save).
				set("isDemo", Boolean.FALSE);
				// At most 20 presses to leave the opening texts.
				for(int n = 0; n < 20 && (i("gameStage") != 0 || b("isInfoShown")); ++n)
						{
						Emulator.press(Emulator.RIGHT_SOFT);
						}
				// Playing chapter 1 through is the play job's: its closing text (12) is shown as its
				// script shows it, and read; the script at its end starts chapter 2.
				halted("showLevelTextOnBlack", 12);
				// At most 40 presses; the chapter 1 text is read until world 2 is reached.
				for(int n = 0; n < 40 && (i("currentWorld") != 2 || b("isInfoShown")); ++n)
						{
						Emulator.press(Emulator.LEFT_SOFT);
						}
				assertEquals(10, i("enteredLevel"));
				}

		// Enters the room (as the corridor does) and leaves it with key 0, which starts its fight.
		private static void fight(final int room) throws Exception
				{
				toChapterTwo();
				closeTexts();
				Emulator.halted(new Emulator.Step()
						{
						public void run()
								{
								// A fight still running is left as its win or loss leaves it.
								set("fightActive", Boolean.FALSE);
								if(i("gameStage") != 0)
										{
										// Back to the corridor first, so the room is entered as
										// the corridor enters it.
										call("changeSubState", 0);
										}
								((boolean[])get("levelCleared"))[room] = false;
								call("enterLevel", room);
								}
						});
				Emulator.press(KEY_0);
				Emulator.waitFor("gameStage", 4);
				// This waits at most 2 s for the fight's intro to stop blinking.
				for(int n = 0; n < 40 && b("introBlinking"); ++n)
						{
						Thread.sleep(50);
						}
				}

		private static void closeTexts() throws Exception
				{
				for(int n = 0; n < 40 && b("isInfoShown"); ++n)
						{
						Emulator.press(Emulator.LEFT_SOFT);
						}
				}

		// A point of the creature's body that is on no weak point.
		private static int[] bodyPoint() throws Exception
				{
				final int x = i("enemyX") + ((Integer)call("getSpriteX")).intValue(), y = i("enemyY") + ((Integer)call("getSpriteY")).intValue();
				// Scans from (2, 2) to (28, 58) past the sprite's position, in 2 px steps, row by
				// row.
				for(int dy = 2; dy < 60; dy += 2)
						{
						for(int dx = 2; dx < 30; dx += 2)
								{
								if(((Integer)call("findHitIndex", x + dx, y + dy)).intValue() == -1)
										{
										return new int[] { x + dx, y + dy };
										}
								}
						}
				throw new AssertionError("no body point");
				}

		// Puts the crosshair on (x, y) between frames, as a move does, and fires.
		private static void shootAt(final int x, final int y) throws Exception
				{
				Emulator.halted(new Emulator.Step()
						{
						public void run()
								{
								set("aimX", x);
								set("aimY", y);
								// Brings the crosshair's mode up to date before the shot, as a
								// move would.
								call("updateHover");
								GameCanvas.instance.keyPressed(Emulator.action(Emulator.FIRE));
								GameCanvas.instance.keyReleased(Emulator.action(Emulator.FIRE));
								}
						});
				// Time for frames to handle the shot.
				Thread.sleep(150);
				}

		private static void fire() throws Exception
				{
				GameCanvas.instance.keyPressed(Emulator.action(Emulator.FIRE));
				// The key is held 30 ms, then 150 ms is left for the shot to be handled.
				Thread.sleep(30);
				GameCanvas.instance.keyReleased(Emulator.action(Emulator.FIRE));
				Thread.sleep(150);
				}

		private static void release(final int key)
				{
				if(key != 0)
						{
						GameCanvas.instance.keyReleased(key);
						}
				}

		private static void waitForHealth(final int health) throws Exception
				{
				for(int n = 0; n < 100 && i("playerHealth") != health; ++n)
						{
						Thread.sleep(50);
						}
				assertEquals(health, i("playerHealth"));
				}

		private static void assertAmmo(final int slot, final int loaded, final int total) throws Exception
				{
				assertEquals(loaded, ((int[])Emulator.get("loadedRounds"))[slot]);
				assertEquals(total, ((int[])Emulator.get("ammoTotals"))[slot]);
				}

		private static void setAmmo(final int slot, final int loaded, final int total)
				{
				((int[])get("loadedRounds"))[slot] = loaded;
				((int[])get("ammoTotals"))[slot] = total;
				set("activeSlot", slot);
				}

		// Puts the creature into the state the getter names, at the start of its animation.
		private static void state(final String getter)
				{
				// The getter returns the creature's unit, which indexes the sprites and their
				// timers.
				final int unit = ((Integer)call(getter)).intValue();
				set("enemyState", unit);
				final Sprite sprite = ((Sprite[])get("unitSprites"))[unit];
				((int[])get("spriteTimers"))[unit] = sprite.frameAt(0);
				}

		// The script run by the trigger {primary, secondary}.
		private static int script(final int primary, final int secondary) throws Exception
				{
				final short[][][] scripts = (short[][][])Emulator.get("eventScripts");
				for(int n = 0; n < scripts.length; ++n)
						{
						// Only triggers of exactly two values match; the first match wins.
						if(scripts[n][0].length == 2 && scripts[n][0][0] == primary && scripts[n][0][1] == secondary)
								{
								return n;
								}
						}
				throw new AssertionError("no script");
				}

		// Runs a game method between frames.
		private static void halted(final String method, final int argument) throws Exception
				{
				Emulator.halted(new Emulator.Step() { public void run() { call(method, argument); } });
				}


		/**
		 * Matches by name and argument count only, and every argument is boxed as Integer, so the
		 * first method with that name and count is called.
		 */
		private static Object call(final String name, final int... arguments)
				{
				try
						{
						for(final Method method : GameMidlet.class.getDeclaredMethods())
								{
								if(method.getName().equals(name) && method.getParameterTypes().length == arguments.length)
										{
										method.setAccessible(true);
										final Object[] values = new Object[arguments.length];
										for(int n = 0; n < arguments.length; ++n)
												{
												values[n] = Integer.valueOf(arguments[n]);
												}
										return method.invoke(null, values);
										}
								}
						throw new AssertionError("no method " + name);
						}
				catch(ReflectiveOperationException ex)
						{
						// An exception the game method throws arrives here wrapped.
						throw new RuntimeException(ex);
						}
				}

		/**
		 * Unchecked wrappers, because the anonymous steps' run methods declare no exceptions.
		 */
		private static Object get(final String name)
				{
				try
						{
						return Emulator.get(name);
						}
				catch(Exception ex)
						{
						throw new RuntimeException(ex);
						}
				}

		private static void set(final String name, final Object value)
				{
				try
						{
						Emulator.set(name, value);
						}
				catch(Exception ex)
						{
						throw new RuntimeException(ex);
						}
				}

		private static int i(final String name)
				{
				return ((Integer)get(name)).intValue();
				}

		private static boolean b(final String name)
				{
				return ((Boolean)get(name)).booleanValue();
				}
		}
