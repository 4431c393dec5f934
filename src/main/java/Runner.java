/*
 * Runs a turn-based board game in which player 1 is either an external process, talking over its
 * stdin and stdout, or the user clicking on the display, while higher-numbered players move
 * through prob.doNextMove. start() launches the process and, when restarting, a Stepper thread
 * that calls step() under Main.lock and sleeps pause milliseconds between steps. pause() and
 * stop() interrupt that thread. When its loop ends, the Stepper counts the cells owned by each
 * player and reports the scores. An ErrorReader thread copies the process's stderr into messages.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

// Class to handle the running of processes
public class Runner {
	boolean paused = false, running = false;
	Process pr;
	Scanner input;
	InputStream error;
	DataOutputStream os;
	Stepper stepper;
	Problem prob;
	Display dis;
	/**
	 * Milliseconds the Stepper sleeps after each step; set by setPause.
	 */
	int pause;
	/**
	 * Written by each Stepper constructor; when true, player 1's moves come from dis.x and dis.y
	 * instead of the process.
	 */
	boolean man;

    public Runner(Problem p, Display dis) {
    	prob = p;
    	this.dis = dis;
    }

    int curPlayer = 1;

    public void start(boolean restart) {
    	// Manual mode counts as off while Main.controls is null.
    	boolean hum = Main.controls != null && Main.controls.manual.isSelected();
        running = true;
    	paused = false;
        try {
            if(!hum) {
	            pr = Runtime.getRuntime().exec(Main.getProcess());
	            input = new Scanner(pr.getInputStream());
	            error = pr.getErrorStream();
	            os = new DataOutputStream(pr.getOutputStream());
	            new ErrorReader().start();
	            os.flush();
            }
            cantmove = 0;
            curPlayer = 1;
            // With restart false, only the process and the turn counters are reset, and no new
            // Stepper is started.
            if(restart) {
	            stepper = new Stepper(hum);
	            stepper.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Stepper extends Thread {
    	public Stepper(boolean hum) {
    		man = hum;
    	}
    	public void run() {
    		try {
	    	    // A Stepper that a resume has replaced ends after its current step.
	    	    while (Runner.this.running && !paused && stepper == this) {
	    	    	try {
	            		if(!step())
	            			running = false;
		    	        if(!paused)
		            		sleep(pause);
	            	} catch (InterruptedException e) {
	            		// Only stop() ends the run; pause() interrupts to end a wait or sleep.
	            		if(!paused && stepper == this)
	            			running = false;
	            	} catch (Exception e) {
	            		running = false;
	            		try {
	            			sleep(5);
	            		} catch (Exception e1) {
	            			e1.printStackTrace();
	            		}
	            		e.printStackTrace();
	            		Main.addFatalError(e.getMessage());
	            	}
	            }
	    	    // A cell value k > 0 counts for player k, and 0 is empty. For example, on a 4x4
	    	    // board with 2 players where player 1 owns 6 cells, the ratio is 6/4/4*2 = 0.75;
	    	    // 1.0 would mean an even share.
	    	    int[] score = new int[prob.players];
	    	    for(int i = 0; i < prob.size; i++)
	    	    	for(int j = 0; j < prob.size; j++)
	    	    		if(prob.board[i][j] > 0)
	    	    			score[prob.board[i][j]-1]++;
	    	    String scores = "Scores = {" + score[0];
	    	    for(int i = 1; i < score.length; i++)
	    	    	scores += ", " + score[i];
	    	    Main.addFatalError(scores + "} - " + ((double)score[0])/prob.size/prob.size*prob.players);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
	        // The process is destroyed only when the game has ended, so a pause keeps it alive.
	        if (!running && pr != null) {
	            pr.destroy();
	        }
	    }
    }

    public void stop() {
    	if(stepper != null)
    		stepper.interrupt();
    	running = false;
    	if(pr != null) {
    		pr.destroy();
    		pr = null;
    	}
    }

    /**
     * Counts consecutive turns in which no move was made.
     */
    int cantmove = 0;

    public boolean step() throws IOException, InterruptedException {
    	if(!running)
    		return false;
    	synchronized(Main.lock) {
    		// Five passes in a row end the game.
    		if(cantmove == 5) {
    			running = false;
    			return false;
    		}
    		int size = prob.size;
    		int players = prob.players;

    		boolean ok = false;
    		// Player 1 may move if doMove gives a non-null board for some empty cell; the trial
    		// boards are discarded.
    		if(curPlayer == 1) {
    			for(int i = 0; i < size; i++)
    				for(int j = 0; j < size; j++)
    					if(prob.board[i][j] == 0) {
							int[][] temp = prob.doMove(prob.board, 1, i, j);
							if(temp != null)
								ok = true;
						}
    		}
    		// Player 1 passes when it has no legal move, and other players pass when doNextMove
    		// returns false.
    		if(curPlayer != 1 || !ok) {
				if(curPlayer > 1)
					if(prob.doNextMove(curPlayer))
						cantmove = 0;
					else
						cantmove++;
				else
					cantmove++;
    		} else {
    			cantmove = 0;
    			synchronized(Main.move) {
	    			if(man) {
	    				// Waits only if no click is pending. stop() and pause() interrupt the thread,
	    				// which ends the wait.
	    				if(dis.x == -1)
							Main.move.wait();
	    			}
	    			int x, y;
	    			if(!man) {
		    			String[] board = prob.getBoard();
		    			StringBuffer sb = new StringBuffer();
		    			// The process receives the row count and then each row, separated by
		    			// spaces, on one line, and answers with x and then y.
		    			sb.append(board.length);
		    			for(int i = 0; i < board.length; i++)
			    			sb.append(' ').append(board[i]);
		    			sb.append('\n');
		    			os.write(sb.toString().getBytes());
		    			os.flush();
		    			x = input.nextInt();
		    			y = input.nextInt();
	    			} else {
	    				x = dis.x;
	    				y = dis.y;
	    				dis.x = dis.y = -1;
	    			}
	    			if(x < 0 || y < 0 || x >= size || y >= size) {
	    				Main.addFatalError("Return value outside the board.");
	    				return false;
	    			}
	    			// The board is indexed [row][column], so y selects the row.
	    			if(prob.board[y][x] != 0) {
	    				Main.addFatalError("Invalid move.");
	    				return false;
	    			}
	    			int[][] temp = prob.doMove(prob.board, curPlayer, y, x);
	    			if(temp != null)
	    				prob.board = temp;
	    			else {
	    				Main.addFatalError("Invalid move.");
	    				return false;
	    			}
    			}
    		}
    		curPlayer++;
    		// Turns cycle from 1 to players and then back to 1.
    		if(curPlayer > players)
    			curPlayer = 1;
    		if(!Main.novis)
    			dis.vis.repaint();
    		return true;
    	}
    }

    public void pause() {
    	// On resume, the old Stepper exits its loop because stepper no longer refers to it.
    	if(paused) {
    		boolean hum = Main.controls.manual.isSelected();
    		paused = false;
    		stepper = new Stepper(hum);
            stepper.start();
    	}
    	else {
    		paused = true;
    		if(stepper != null)
    			stepper.interrupt();
    	}
    }

    public class ErrorReader extends Thread {
        public void run() {
            try {
                byte[] buffer = new byte[50000];
                int read;
                // The loop stops at end of stream or on an empty read, or once running is false
                // after a chunk has been read.
                while ((read = error.read(buffer)) > 0 && running) {
                    Main.addMessage(new String(buffer, 0, read));
                }
                Main.addMessage("\n");
            } catch (Exception e) {
            }
        }
    }

    public void setPause(int p) {
    	pause = p;
    }
}
