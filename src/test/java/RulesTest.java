/*
 * Checks Problem and Runner directly on the board-0 start made by generate(0): a move by doMove
 * either yields a new board or null, doNextMove picks the move whose capture gives the best
 * weighted ratio, and Runner.step ends the game after five passes in a row.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the jobs rest on: captures, the computer players' choice, and the end after five passes.
 */
public class RulesTest {
	static Problem start() {
		Problem p = new Problem();
		p.generate(0);
		return p;
	}

	@Test
	public void aMoveFlipsTheEnclosedRunOrIsRefused() {
		Problem p = start();
		int [][]before = p.board;
		int [][]after = p.doMove(p.board, 1, 2, 5);
		assertArrayEquals(new int[] {0, 0, 1, 1, 1, 1, 0}, after[2]);
		assertArrayEquals(new int[] {0, 0, 2, 3, 1, 0, 0}, after[3]);
		assertEquals("..123..", p.getBoard()[2]);
		// doMove builds a new board and leaves p.board as it was.
		assertSame(before, p.board);
		// Cell 0 0 encloses nothing, so the move is refused with null.
		assertNull(p.doMove(p.board, 1, 0, 0));
	}

	@Test
	public void computerPlayersTakeTheBestWeightedRatioOrPass() {
		Problem p = start();
		int firstY = -1, firstX = -1, lastY = -1, lastX = -1;
		// Records player 2's first and last legal moves in row order.
		for(int i=0; i<7; i++)
			for(int j=0; j<7; j++)
				if(p.board[i][j] == 0 && p.doMove(p.board, 2, i, j) != null) {
					if(firstY < 0) { firstY = i; firstX = j; }
					lastY = i; lastX = j;
				}
		int [][]board = p.board;

		// all weights zero: every move ties, and the first in row order is taken
		p.weight[1] = new double[7][7];
		assertTrue(p.doNextMove(2));
		assertEquals(2, p.board[firstY][firstX]);
		assertEquals(0, p.board[lastY][lastX]);

		p.board = board;
		for(double []row : p.weight[1])
			Arrays.fill(row, 1);
		// A weight of 100 makes the last legal move outweigh all the others.
		p.weight[1][lastY][lastX] = 100;
		assertTrue(p.doNextMove(2));
		assertEquals(2, p.board[lastY][lastX]);
		assertEquals(0, p.board[firstY][firstX]);

		p.board = new int[7][7];
		p.board[3][3] = 1;
		int [][]lone = p.board;
		// Player 2 has nothing to capture beside a lone piece, so it passes and the board stays
		// the same array.
		assertFalse(p.doNextMove(2));
		assertSame(lone, p.board);
	}

	@Test
	public void fivePassesInARowEndTheGame() throws Exception {
		Problem p = start();
		p.board = new int[7][7];
		p.board[3][3] = 2;
		Main.novis = true;
		Runner r = new Runner(p, null);
		r.running = true;
		// No player can move: the first five steps pass, the sixth ends the game.
		for(int i=0; i<5; i++)
			assertTrue(r.step());
		assertFalse(r.step());
		assertFalse(r.running);
	}
}
