/*
 * Lays out a second fixed floor plan on a FloorplanPanel in its constructor, using the same
 * absolute positioning. Bordered Boxes draw the outer walls and outlined areas, and JButtons mark
 * the places a user can pick. It adds no labels, so the outlined areas are bare rectangles and
 * only the buttons carry text.
 */
package floorplan;

import com.solvitor.smoke.pos.gui.dialogs.floorplan.FloorplanPanel;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.border.LineBorder;

public class SmokingDog extends FloorplanPanel
{
	private static final long serialVersionUID = 6038716556272878680L;

	public SmokingDog()
	{
        super(true);
		setLayout(null);

		// Lounge
		{
			Box lounge = Box.createVerticalBox();
			lounge.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			// The lounge outline spans x 280 to 823 with a 2-pixel border. It overlaps both top
			// wall lines, which leave a gap from x 470 to 817.
			lounge.setBounds(280, 13, 543, 120);
			add(lounge);
		}

		{
			Box topWallA = Box.createVerticalBox();
			topWallA.setBorder(new LineBorder(new Color(0, 0, 0)));
			topWallA.setBounds(105, 13, 365, 2);
			add(topWallA);
		}

		{
			Box leftWallB = Box.createVerticalBox();
			leftWallB.setBorder(new LineBorder(new Color(0, 0, 0)));
			leftWallB.setBounds(106, 13, 2, 492);
			add(leftWallB);
		}

		{
			Box bottomWall = Box.createVerticalBox();
			bottomWall.setBorder(new LineBorder(new Color(0, 0, 0)));
			// The bottom line runs from x 105 to 1528 at y 505, meeting the right wall placed at x
			// 1528.
			bottomWall.setBounds(105, 505, 1423, 2);
			add(bottomWall);
		}

		{
			Box topWallB = Box.createVerticalBox();
			topWallB.setBorder(new LineBorder(new Color(0, 0, 0)));
			topWallB.setBounds(817, 13, 711, 2);
			add(topWallB);
		}

		JButton btnchairsOutsideofLounge = new JButton("<html><center>Chairs Outside<br>Of Lounge</html>");
		btnchairsOutsideofLounge.setBounds(833, 26, 365, 107);
		add(btnchairsOutsideofLounge);

		JButton btnloungeroom = new JButton("<html><center>Lounge<br>Room\r\n</html>");
		btnloungeroom.setBounds(1076, 366, 325, 126);
		add(btnloungeroom);

		// The text is plain Other, so the default action command is also Other. The Unknown button
		// likewise reports Unknown.
		JButton btnOther = new JButton("Other");
		btnOther.setBackground(new Color(204, 102, 51));
		btnOther.setBounds(280, 347, 117, 119);
		add(btnOther);

		JButton btnUnknown = new JButton("Unknown");
		btnUnknown.setBackground(new Color(204, 102, 51));
		btnUnknown.setBounds(409, 347, 117, 119);
		add(btnUnknown);

		{
			Box rightWall = Box.createVerticalBox();
			rightWall.setBorder(new LineBorder(new Color(0, 0, 0)));
			rightWall.setBounds(1528, 13, 2, 494);
			add(rightWall);
		}

		{
			Box eastNorthReservedBox = Box.createVerticalBox();
			eastNorthReservedBox.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			// Both reserved boxes touch the right wall: this one ends at 1316 + 213 = 1529 in the
			// top corner, and the next ends at 1413 + 117 = 1530 in the bottom corner.
			eastNorthReservedBox.setBounds(1316, 13, 213, 162);
			add(eastNorthReservedBox);

		}

		{
			Box eastSouthReservedBox = Box.createVerticalBox();
			eastSouthReservedBox.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			eastSouthReservedBox.setBounds(1413, 347, 117, 160);
			add(eastSouthReservedBox);
		}
	}
}
