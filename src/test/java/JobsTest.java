/*
 * Drives the whole program through Main's static entry point: each test starts Main with windows
 * (start, which collects and disposes the frames it opened) or with -novis (headless, which
 * captures stdout), then acts through the Controls buttons and slider or Display clicks. It checks
 * Main's shared static fields problem, runner, errors and controls. Since every test shares that
 * static state, the @After method stops the runner and joins its stepper thread so one game cannot
 * run into the next test. Game ends are awaited by joining the stepper; slower effects such as
 * stderr text are polled with until.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the program through Main, Controls' own buttons and slider, and Display clicks.
 */
public class JobsTest {
	/**
	 * The stub player, run through the java launcher's single-file mode.
	 */
	static final String PLAYER = "java stubs/Player.java";

	/** Starts Main with the given arguments, as a user does, and closes the windows it opened. */
	static List<JFrame> start(String... args) {
		// Cleared so windows are built, since RulesTest sets it to true directly.
		Main.novis = false;
		Main.controls = null;
		Main.main(args);
		List<JFrame> shown = new ArrayList<>();
		// getFrames also returns frames disposed by earlier calls, so only visible ones are taken;
		// their components stay usable for clicks and reads after dispose.
		for(Frame f : Frame.getFrames())
			if(f.isVisible()) {
				shown.add((JFrame)f);
				f.dispose();
			}
		return shown;
	}

	static void panels() {
		start("-exec", PLAYER);
	}

	/**
	 * Depth-first search: a null text means the first JSlider, otherwise the button with exactly
	 * that text; null when nothing matches.
	 */
	static Component find(Container c, String text) {
		for(Component k : c.getComponents()) {
			if(text == null ? k instanceof JSlider : k instanceof AbstractButton && text.equals(((AbstractButton)k).getText()))
				return k;
			Component inner = k instanceof Container ? find((Container)k, text) : null;
			if(inner != null)
				return inner;
		}
		return null;
	}

	static void click(String text) {
		((AbstractButton)find(Main.controls, text)).doClick();
	}

	/**
	 * The 30 s limit makes a hung game fail the assertion instead of blocking the run; a Pause
	 * also ends this thread.
	 */
	static void waitForGame() throws InterruptedException {
		Main.runner.stepper.join(30000);
		assertFalse(Main.runner.stepper.isAlive());
	}

	static String messages() {
		return ((JTextArea)Main.errors.getViewport().getView()).getText();
	}

	static void until(String what, BooleanSupplier done) throws InterruptedException {
		// Polls at most 300 times, 50 ms apart, about 15 s in all.
		for(int i=0; i<300 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(what, done.getAsBoolean());
	}

	/**
	 * A move adds exactly one piece, since flips only change owners, so the three-player start of
	 * 9 pieces reads 10 after one move.
	 */
	static int pieces() {
		int n = 0;
		for(int []row : Main.problem.board)
			for(int v : row)
				if(v > 0) n++;
		return n;
	}

	/** Runs Main with -novis and the given arguments to the end of its game; returns its stdout. */
	static String headless(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush, so each println reaches the buffer at once; the finally restores stdout even
		// when the run fails.
		System.setOut(new PrintStream(buf, true));
		try {
			Main.controls = null;
			String []all = new String[args.length+1];
			all[0] = "-novis";
			System.arraycopy(args, 0, all, 1, args.length);
			Main.main(all);
			waitForGame();
			// A short grace period before stdout is restored, so late writes still land in the
			// buffer.
			Thread.sleep(200);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@After
	public void stop() throws InterruptedException {
		if(Main.runner != null) {
			Main.runner.stop();
			if(Main.runner.stepper != null)
				Main.runner.stepper.join(5000);
		}
	}

	@Test
	public void headlessRunPlaysAWholeGame() throws Exception {
		String out = headless("-exec", PLAYER);
		// (?s) lets . cross newlines, so the line may stand anywhere in the output; three scores
		// mean the default three players.
		assertTrue(out, out.matches("(?s).*Player: \\d+ \\d+ captures \\d+\n.*"));
		assertTrue(out, out.matches("(?s).*Scores = \\{\\d+, \\d+, \\d+\\} - [0-9.]+\n.*"));
		assertFalse(Main.runner.running);
	}

	@Test
	public void windowsOpenOnTheBoardAndGoStartsTheGame() throws Exception {
		List<String> titles = new ArrayList<>();
		for(JFrame f : start("-exec", PLAYER, "-go"))
			titles.add(f.getTitle());
		assertEquals(List.of("Controls", "Visualizer", "Messages"), titles);
		assertEquals("0", Main.controls.params[0].getText());
		assertEquals(PLAYER, Main.controls.fileName.getText());
		// Board 0 is 7 by 7.
		assertEquals(7, Main.problem.size);
		waitForGame();
		assertTrue(messages().contains("Scores = {"));

		JFrame one = start("-onewindow").get(0);
		assertEquals("Multiplayer Reversi", one.getTitle());
		// With -onewindow, component 1 of the content pane holds both the display and the
		// messages.
		Container pane = (Container)one.getContentPane().getComponent(1);
		assertTrue(pane.isAncestorOf(Main.display) && pane.isAncestorOf(Main.errors));
		assertTrue(Main.display.getHeight() >= 270);
		assertFalse(Main.runner.running);
	}

	@Test
	public void lineChoosesTheBoard() throws Exception {
		String out = headless("-line", "1", "-exec", PLAYER);
		assertTrue(out, out.matches("(?s).*Scores = \\{\\d+, \\d+, \\d+, \\d+\\} - .*"));

		panels();
		// The field is read on Restart; the 5 s pause keeps the game from moving before the board
		// is checked.
		Main.controls.params[0].setText("1");
		Main.runner.setPause(5000);
		click("Restart");
		assertEquals(8, Main.problem.size);
		assertEquals(4, Main.problem.players);
		assertEquals(1, Main.problem.line);
		// The centre 4 by 4 block, rows and columns 2 to 5, holds (i+j)%4+1, so row 2 reads 1 2 3
		// 4 and row 3 reads 2 3 4 1.
		for(int i=0; i<4; i++)
			for(int j=0; j<4; j++)
				assertEquals((i+j)%4+1, Main.problem.board[2+i][2+j]);
	}

	@Test
	public void restartClearsMessagesAndPlaysToTheEnd() throws Exception {
		panels();
		Main.errors.addMessage("old game\n");
		click("Restart");
		waitForGame();
		until("stderr shown", () -> messages().contains("Player: "));
		assertFalse(messages().contains("old game"));
		assertTrue(messages(), messages().matches("(?s).*Scores = \\{\\d+, \\d+, \\d+\\} - .*"));
		// More than the 9 starting pieces, so moves were made.
		assertTrue(pieces() > 9);
	}

	@Test
	public void stopEndsTheGameAndThePlayer() throws Exception {
		panels();
		// A long pause keeps the game waiting when Stop comes; the process is taken first so it
		// can still be checked after the stop.
		Main.runner.setPause(5000);
		click("Restart");
		Process player = Main.runner.pr;
		click("Stop");
		assertTrue(player.waitFor(5, TimeUnit.SECONDS));
		waitForGame();
		assertFalse(Main.runner.running);
	}

	@Test
	public void pauseHoldsTheGameAndGoesOn() throws Exception {
		panels();
		((JSlider)find(Main.controls, null)).setValue(60);
		click("Restart");
		// More than 11 pieces means at least three moves.
		until("some moves", () -> pieces() > 11);
		click("Pause");
		waitForGame();
		assertTrue(messages().contains("Scores = {"));
		// Pausing ends the stepper thread but leaves the game running; the unchanged count below
		// shows no moves happen.
		assertTrue(Main.runner.running);
		int held = pieces();
		Thread.sleep(300);
		assertEquals(held, pieces());

		click("Pause");
		waitForGame();
		assertFalse(Main.runner.running);
		assertTrue(pieces() > held);

		// Manual: a pause ends the wait for a click, and the game goes on from there
		Main.controls.manual.setSelected(true);
		click("Restart");
		click("Pause");
		waitForGame();
		click("Pause");
		// Pixel coordinates: 2*30+45 and 5*30+45 pick row 2, column 5, as the board[2][5] check
		// shows.
		Main.display.doMove(2*30+45, 5*30+45);
		until("the click is the move", () -> Main.problem.board[2][5] != 0);
	}

	@Test
	public void stepTakesOneTurnAClick() throws Exception {
		panels();
		Main.errors.addMessage("old game\n");
		click("Step");
		// The first Step starts a game and plays player 1's turn, so player 2 is next and 9+1
		// pieces are down.
		assertTrue(Main.runner.running);
		assertEquals(2, Main.runner.curPlayer);
		assertEquals(10, pieces());
		assertFalse(messages().contains("old game"));
		click("Step");
		assertEquals(3, Main.runner.curPlayer);
		assertEquals(11, pieces());
	}

	@Test
	public void manualMoveIsAClick() throws Exception {
		panels();
		Main.controls.manual.setSelected(true);
		click("Restart");
		// row 2, column 5: captures row 2's pieces of players 2 and 3
		Main.display.doMove(2*30+45, 5*30+45);
		// The click is player 1's move, then both computer players move: 9+3 = 12 pieces and
		// player 1's turn again.
		until("player 1 and both computer players moved", () -> pieces() == 12 && Main.runner.curPlayer == 1);
		assertNotEquals(0, Main.problem.board[2][5]);
		// No player process is started in manual mode.
		assertNull(Main.runner.pr);

		// a taken cell
		Main.display.doMove(2*30+45, 2*30+45);
		waitForGame();
		// The message is the first text after Restart cleared the panel, so "Invalid move." is the
		// very start.
		assertTrue(messages(), messages().startsWith("Invalid move.\nScores = {"));
	}

	@Test
	public void speedSetsThePause() {
		panels();
		JSlider speed = (JSlider)find(Main.controls, null);
		speed.setValue(0);
		// Slider 0 gives a 5000 ms pause, 100 gives none.
		assertEquals(5000, Main.runner.pause);
		speed.setValue(100);
		assertEquals(0, Main.runner.pause);
	}

	@Test
	public void playerMistakesEndTheGame() throws Exception {
		Path outside = Files.createTempFile("outside", ".sh");
		// Every reply is column 7 on a 7 by 7 board, whose cells run 0 to 6.
		Files.writeString(outside, "while read l; do echo 7 0; done\n");
		String out = headless("-exec", "sh " + outside);
		// the game ends at the first reply: one message, and the starting scores
		int at = out.indexOf("Return value outside the board.\n");
		assertTrue(out, at >= 0 && at == out.lastIndexOf("Return value outside"));
		assertTrue(out, out.contains("Scores = {3, 3, 3} - "));

		Path noCapture = Files.createTempFile("nocapture", ".sh");
		// Corner 0 0 is empty but encloses nothing, so the first reply is refused with the start
		// scores.
		Files.writeString(noCapture, "while read l; do echo 0 0; done\n");
		out = headless("-exec", "sh " + noCapture);
		assertTrue(out, out.startsWith("Invalid move.\nScores = {3, 3, 3}"));
		Files.delete(outside);
		Files.delete(noCapture);
	}
}
