/*
 * Holds the multiplayer Reversi board and the weight tables that pick computer moves. The
 * constructor reads each line of weights.txt into sizes and strats once. init then picks one line,
 * sizes the board, seeds the starting block and copies that line's matrices into weight. doMove
 * applies a placement with its flips, scoreBoard and scorePlayer rate the resulting board, and
 * doNextMove tries every empty cell and keeps the best. generate runs init under Main.lock.
 */
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class Problem {

	
	ArrayList<double[][][]> strats;
	ArrayList<Integer> sizes;
	public Problem() {
		strats = new ArrayList<>();
		sizes = new ArrayList<>();
		
		File file = new File("weights.txt");
		try(Scanner scan = new Scanner(new FileInputStream(file))) {
			
			// each line: board size followed by one weight matrix per computer player
			while(scan.hasNextLine()) {
				String []tok = scan.nextLine().split("[, ]+");
				int size = Integer.parseInt(tok[0]);
				// The player count is 4 for an even size and 3 for an odd one, and a matrix is
				// read for each player but the first: size 7 gives 2 matrices of 49, so 98 numbers
				// follow the size.
				int pcount = (4-size%2)-1;
				double [][][]st = new double[pcount][size][size];
				int at=1;
				for(int c=0; c<pcount; c++)
					for(int i=0; i<size; i++)
						for(int j=0; j<size; j++)
							st[c][i][j] = Double.parseDouble(tok[at++]);
				sizes.add(size);
				strats.add(st);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	int players=3;
	int size=7;
	
	
	int [][]board;
	
	double [][][]weight;
	
	String file="";
	
	void init(int line) {
		this.line = line;
		// It must be a valid line index of weights.txt; otherwise get throws.
		size = sizes.get(line);
		players = 4-size%2;
	
		board = new int[size][size];
		weight = new double[players][size][size];
		// weight[0], used when player 1 moves, stays all zero; players 2 and up take the line's
		// matrices in order.
		for(int p=1; p<players; p++)
			weight[p] = strats.get(line)[p-1];
		
		// Centres a players-by-players block whose rows are shifted cycles: size 7 gives x = 2 and
		// rows 1 2 3, 2 3 1, 3 1 2 in cells 2 to 4.
		int x = size/2-players/2;
		
		for(int i=0; i<players; i++)
			for(int j=0; j<players; j++)
				board[x+i][x+j] = ((j+i)%players)+1;
	}
	
	String []getBoard() {
		String []ret = new String[size];
		for(int i=0; i<size; i++) {
			ret[i] = "";
			for(int j=0; j<size; j++) {
				if(board[i][j] > 0)
					ret[i] += board[i][j];
				else
					ret[i] += ".";
			}
		}
		return ret;
	}
	
	
	/**
	 * Eight neighbour offsets paired by index, from (row 0, column +1) round through all four
	 * diagonals.
	 */
	int []dirY = new int[] { 0, 1, 1, 1, 0,-1,-1,-1};
	int []dirX = new int[] { 1, 1, 0,-1,-1,-1, 0, 1};

	Errors errors;
	
	int [][]doMove(int [][]tmp, int player, int y, int x) {
		int[][]newBoard = new int[size][size];
		for(int i=0; i<size; i++)
			for(int j=0; j<size; j++)
				newBoard[i][j] = tmp[i][j];
		
		// The target cell is not checked for emptiness here; doNextMove passes only empty cells.
		newBoard[y][x] = player;
		
		boolean valid = false;
		
		for(int k=0; k<8; k++) {
			int ny=y+dirY[k], nx=x+dirX[k];
			// Walks over opponent discs; the direction counts only if it ends on the mover's own
			// disc two or more steps away, i.e. with at least one opponent in between.
			while(ny >= 0 && nx >= 0 && ny < size && nx < size && newBoard[ny][nx] > 0 && newBoard[ny][nx] != player) {
				ny+=dirY[k];
				nx+=dirX[k];
			}
			if(ny >= 0 && nx >=0 && ny < size && nx < size && newBoard[ny][nx] == player) {
				if(Math.abs(nx-x) <= 1 && Math.abs(ny-y) <= 1) continue;
				ny=y+dirY[k];
				nx=x+dirX[k];
				valid = true;
				while(ny >= 0 && nx >= 0 && ny < size && nx < size && newBoard[ny][nx] > 0 && newBoard[ny][nx] != player) {
					newBoard[ny][nx] = player;
					ny+=dirY[k];
					nx+=dirX[k];
				}
			}
		}
		
		// null marks an illegal move: no direction flipped anything.
		if(!valid)
			return null;
		
		return newBoard;
	}

	double[] scoreBoard(int [][]board, double [][]weight) {
		double [] inf = new double[players+1];
		for(int i=0; i<size; i++)
			for(int j=0; j<size; j++)
				if(board[i][j] > 0)
					inf[board[i][j]] += weight[i][j];
		return inf;
	}
	
	double scorePlayer(double [] inf, int p) {
		double a=inf[p], b=0;
		for(int i=1; i<=players; i++) {
			if(i != p) b+=inf[i];
		}
		// With zero opposing weight, 999 is returned in place of the ratio, avoiding a division by
		// zero.
		if(b==0) return 999;
		return a/b;
	}
	
	boolean gameOver() {
		for(int i=0; i<size; i++)
			for(int j=0; j<size; j++)
				if(board[i][j]==0)
					return false;
		return true;
	}
	
	
	boolean doNextMove(int p) {
		double bestScore = -1e9;
		int [][]bestMove = null;
		for(int i=0; i<size; i++)
			for(int j=0; j<size; j++) {
				if(board[i][j]==0) {
					int [][]tmp = doMove(board, p, i, j);
					if(tmp != null) {
						double [] score = scoreBoard(tmp, weight[p-1]);
						double scrPlayer = scorePlayer(score, p);
						// Strict > keeps the first best cell in row-major order when scores tie.
						if(scrPlayer > bestScore) {
							bestScore = scrPlayer;
							bestMove = tmp;
						}
					}
				}
			}
		if(bestMove != null) {
			board = bestMove;
			return true;
		}
		return false;
	}
	
	
	int line = 0;
	void generate(int line) {
		synchronized(Main.lock) {
			init(line);
		}
	}
	
}
