import java.util.Scanner;

/**
 * Stand-in for the user's own player program (player 1), started as "java stubs/Player.java".
 * Each input line is the row count, then each row ('.' empty, a digit the player holding it); it
 * answers "x y" for the empty cell where a piece of player 1 captures the most, first in row order
 * on ties, by the capture rule of Problem.doMove, and writes one line per move on stderr.
 */
public class Player {
	static int []dirY = new int[] { 0, 1, 1, 1, 0,-1,-1,-1};
	static int []dirX = new int[] { 1, 1, 0,-1,-1,-1, 0, 1};

	public static void main(String[] args) {
		Scanner in = new Scanner(System.in);
		while(in.hasNextInt()) {
			int size = in.nextInt();
			String []board = new String[size];
			for(int i=0; i<size; i++)
				board[i] = in.next();
			int bestX = -1, bestY = -1, best = 0;
			for(int y=0; y<size; y++)
				for(int x=0; x<size; x++)
					if(board[y].charAt(x) == '.') {
						int flips = captures(board, y, x);
						if(flips > best) {
							best = flips;
							bestX = x;
							bestY = y;
						}
					}
			System.err.println("Player: " + bestX + " " + bestY + " captures " + best);
			System.out.println(bestX + " " + bestY);
		}
	}

	// Pieces of other players that a piece of player 1 at (y, x) encloses against one of its own.
	static int captures(String []board, int y, int x) {
		int size = board.length, total = 0;
		for(int k=0; k<8; k++) {
			int ny=y+dirY[k], nx=x+dirX[k], run=0;
			while(ny >= 0 && nx >= 0 && ny < size && nx < size && board[ny].charAt(nx) != '.' && board[ny].charAt(nx) != '1') {
				ny+=dirY[k];
				nx+=dirX[k];
				run++;
			}
			if(ny >= 0 && nx >= 0 && ny < size && nx < size && board[ny].charAt(nx) == '1')
				total += run;
		}
		return total;
	}
}
