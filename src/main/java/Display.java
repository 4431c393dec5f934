/*
 * Draws the game board held by Problem and turns mouse clicks into board coordinates for a waiting
 * mover. On each paint the inner Vis panel redraws everything from problem.board: a black square
 * offset one cell from the corner, a coloured disc per occupied cell, and a score line for each
 * player at the top. A click stores x and y and wakes a thread waiting on Main.move.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.JPanel;

public class Display extends JPanel {
	BufferedImage image;
	Problem problem;
	int size=5;
	JPanel vis;	

	Object lock = new Object();
	public Display(Problem p) {
		problem = p;
		vis = new Vis();
		setLayout(new BorderLayout());
		add(vis, BorderLayout.CENTER);
		// The split pane of -onewindow gives the board this height.
		setPreferredSize(new Dimension(400, 300));
		
		vis.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evnt) {
				// Y is passed first, so i is the row and j the column.
				doMove(evnt.getY(), evnt.getX());
			}
		});
	}
	
	int x=-1, y=-1, cellSize=30;
	
	// converts a click position into board cell coordinates (board is drawn offset by one cell)
	void doMove(int i, int j) {
		synchronized(Main.move) {
			// Subtracting one undoes the one-cell margin: with cellSize 30 a click at pixel 95
			// gives 95/30 = 3, so cell 2, and a click inside the margin gives -1.
			x = j/cellSize - 1;
			y = i/cellSize - 1;
			// x and y are written while holding Main.move, the monitor notify requires, so a
			// waiter that wakes sees the new values.
			Main.move.notify();
		}
	}
	
	int SCALE = 99, SHIFT=5;
	
	DecimalFormat df = new DecimalFormat("0.000");
	public class Vis extends JPanel {
		@Override
		public void paint(Graphics graphics) {
			Graphics2D g2d = (Graphics2D)graphics;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			graphics.setColor(Color.white);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			
			graphics.setColor(Color.black);
			graphics.fillRect(cellSize, cellSize, cellSize*problem.size, cellSize*problem.size);
			
			for(int i=0; i<problem.board.length; i++)
				for(int j=0; j<problem.board.length; j++) {
					// board is indexed [row][column] and i is the column here, so the disc's
					// horizontal offset comes from i; 0 marks an empty cell and is not drawn.
					if(problem.board[j][i] > 0) {
						graphics.setColor(colors[problem.board[j][i]]);
						graphics.fillOval(i*cellSize + cellSize, j*cellSize + cellSize, cellSize, cellSize);
					}
				}
			
			
			// Index p-1 counts the cells of player p, e.g. a cell holding 3 adds to scores[2].
			int []scores = new int[problem.players];
			for(int i=0; i<problem.size; i++)
				for(int j=0; j<problem.size; j++) {
					if(problem.board[i][j] > 0)
						scores[problem.board[i][j]-1]++;
				}
			
			String str;
			str = "Scores = {"+scores[0];
			for(int i=1; i<scores.length; i++)
				str += ", "+scores[i];
			str += "}";
			
			FontMetrics metrics = g2d.getFontMetrics();
			int hgt = metrics.getAscent();
			int adv = metrics.stringWidth(str);
			g2d.setColor(Color.black);
			g2d.drawString(str, 0,  hgt);
		}
	}
	
	
	
	
	
	public void repaintSim(boolean all) {
		image = null;
		repaint();
	}
	
	    
	    
	/**
	 * Indexed directly by a board value in paint, so player 1 is white, 2 blue and 3 red; update
	 * shifts its index by one.
	 */
	Color []colors = new Color[] {
			Color.black, 
			Color.white, 
			Color.blue, 
			Color.red, 
			Color.green, 
			Color.cyan, 
			Color.magenta, 
			Color.yellow, 
			Color.orange, 
			Color.pink, 
			Color.darkGray,
			Color.lightGray
	};

	
	public void update(int x, int y, int c) {
		Graphics2D g2d = (Graphics2D)image.getGraphics();
		g2d.setColor(colors[c+1]);
		g2d.fillRect(x*8+1, y*8+1, 7, 7);
	}
		
}
