/*
 * Builds a fixed floor-plan drawing on a FloorplanPanel, all inside the constructor. Thin Boxes
 * drawn only by their black LineBorder act as wall lines. Larger bordered Boxes mark fixed areas
 * such as the office, bars, stalls and humidor; each holds a black JPanel with a white centered
 * JLabel. JButtons with HTML captions mark the seating spots. Every child is placed with setBounds
 * in pixels from the panel's top-left corner, and the constructor keeps no fields and registers no
 * listeners.
 */
package floorplan;

import com.solvitor.smoke.pos.gui.dialogs.floorplan.FloorplanPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class SMoKE extends FloorplanPanel
{
	private static final long serialVersionUID = -3051024439042894606L;

	public SMoKE()
	{
		super(true);

		this.setForeground(Color.WHITE);			// Set the default color to white
		// With a null layout the panel never sizes or moves its children. Any component added
		// below without setBounds would keep zero size and not appear.
		setLayout(null);

		// South not-wall
		{
			// A 2-pixel-tall Box drawn only by its one-pixel black border serves as a horizontal
			// line. This one runs from x 14 to 1437 at y 501 to 503 and closes the bottom of the
			// plan, meeting the west line that ends at y 11 + 492 = 503.
			Box south = Box.createVerticalBox();
			south.setBorder(new LineBorder(new Color(0, 0, 0)));
			south.setBounds(14, 501, 1423, 2);
			add(south);
		}
		// South stall 2
		{
			// Each fixed area follows one pattern: the vertical Box supplies position and border,
			// and the black JPanel added to it is stretched by BoxLayout to fill the Box's inside.
			// The label then gets its own bounds within that panel.
			Box stall2 = Box.createVerticalBox();
			stall2.setBackground(Color.WHITE);
			stall2.setForeground(Color.WHITE);
			stall2.setBorder(new LineBorder(Color.WHITE));
			stall2.setBounds(1011, 432, 48, 71);
			add(stall2);

			JPanel bat_stall2 = new JPanel();
			bat_stall2.setLayout(null);
			bat_stall2.setBackground(Color.BLACK);
			{
				JLabel lblStall_1 = new JLabel("Stall 2");
				lblStall_1.setHorizontalAlignment(SwingConstants.CENTER);
				lblStall_1.setForeground(Color.WHITE);
				lblStall_1.setFont(new Font("Tahoma", Font.PLAIN, 10));
				lblStall_1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				lblStall_1.setAlignmentX(Component.RIGHT_ALIGNMENT);
				// The box is 48 by 71 with a one-pixel white border, which leaves 46 by 69 inside.
				// The 44 by 67 label stays just within that area.
				lblStall_1.setBounds(0, 0, 44, 67);
				bat_stall2.add(lblStall_1);
			}

			stall2.add(bat_stall2);
		}

		// Office
		{
			Box office = Box.createVerticalBox();
			office.setBackground(Color.BLUE);
			// The 2-pixel border takes 4 pixels from each dimension, leaving 350 by 116 out of 354
			// by 120. That equals the label bounds below, so the centered OFFICE text spans the
			// whole interior.
			office.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			office.setBounds(657, 383, 354, 120);
			add(office);

			JPanel bat_office = new JPanel();
			bat_office.setLayout(null);
			bat_office.setBackground(Color.BLACK);
			{
				JLabel lblOffice = new JLabel("OFFICE");
				lblOffice.setHorizontalAlignment(SwingConstants.CENTER);
				lblOffice.setForeground(Color.WHITE);
				lblOffice.setFont(new Font("Tahoma", Font.PLAIN, 25));
				lblOffice.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				lblOffice.setAlignmentX(Component.RIGHT_ALIGNMENT);
				lblOffice.setBounds(0, 0, 350, 116);
				bat_office.add(lblOffice);
			}

			office.add(bat_office);
		}

		// picnic table 2
		JButton btnPicnicTable_1 = new JButton("<html><center>Picnic<br>Table<br>2</html>");
		// Both picnic tables sit at x 1448, right of the right wall line that ends at x 1437, so
		// they appear outside the walled area. Table 2 ends at 187 + 71 = 258, 16 pixels above
		// table 1 at 274.
		btnPicnicTable_1.setBounds(1448, 187, 65, 71);
		add(btnPicnicTable_1);

		// picnic table 1
		JButton btnPicnicTable = new JButton("<html><center>Picnic<br>Table<br>1</html>");
		btnPicnicTable.setBounds(1448, 274, 65, 71);
		add(btnPicnicTable);

		// hightop row
		JButton btnHightop = new JButton("<html><center>Hightop<br>1</html>");
		// A caption starting with <html> is rendered by Swing as HTML, so each <br> starts a new
		// line and <center> centers the lines inside the 84 by 71 button.
		btnHightop.setBounds(141, 323, 84, 71);
		add(btnHightop);

		// small bar
		JButton btnBarSide = new JButton("<html><center>Bar<br>Side</html>");
		btnBarSide.setBounds(141, 432, 84, 56);
		add(btnBarSide);

		// front bar left
		JButton btnBarLeft = new JButton("<html><center>Bar<br>Left</html>");
		// The three front-bar buttons share y 349 and a width of 84, at x 263, 355 and 451. That
		// leaves gaps of 8 and 12 pixels, and the row sits above the bar box that starts at y 432.
		btnBarLeft.setBounds(263, 349, 84, 71);
		add(btnBarLeft);

		// front bar middle
		JButton btnBarMiddle = new JButton("<html><center>Bar<br>Middle</html>");
		btnBarMiddle.setBounds(355, 349, 84, 71);
		add(btnBarMiddle);

		// front bar right
		JButton btnBarRight = new JButton("<html><center>Bar<br>Right</html>");
		btnBarRight.setBounds(451, 349, 84, 71);
		add(btnBarRight);

		// left 3 office chairs
		JButton btnLeft = new JButton("<html><center>Left<br>3<br>Office<br>Chairs</html>");
		// Both office-chair buttons span y 293 to 372, just above the office box that starts at y
		// 383. This one sits at the office's left edge (x 658) and the next at x 915.
		btnLeft.setBounds(658, 293, 84, 79);
		add(btnLeft);

		// left 2 office chairs
		JButton btnLeft_1 = new JButton("<html><center>Left<br>2<br>Office<br>Chairs</html>");
		btnLeft_1.setBounds(915, 293, 84, 79);
		add(btnLeft_1);

		// Bar top
		{
			Box bar_2 = Box.createVerticalBox();
			bar_2.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			bar_2.setBounds(1117, 11, 49, 131);
			add(bar_2);

			JPanel bat_bar_2 = new JPanel();
			bat_bar_2.setLayout(null);
			bat_bar_2.setBackground(Color.BLACK);
			{
				JLabel label = new JLabel("BAR");
				label.setBounds(88, 11, 112, 31);
				bat_bar_2.add(label);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setForeground(Color.WHITE);
				label.setFont(new Font("Tahoma", Font.PLAIN, 25));
				label.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				label.setAlignmentX(Component.RIGHT_ALIGNMENT);
			}
			bar_2.add(bat_bar_2);
		}

		// Bar checkout
		{
			Box bar_checkout = Box.createVerticalBox();
			bar_checkout.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			// The checkout box is 167 by 27 with a 2-pixel border, leaving 163 by 23 inside, which
			// is the label's size. It spans y 241 to 268 and so touches the narrow bar box placed
			// at y 266.
			bar_checkout.setBounds(1169, 241, 167, 27);
			add(bar_checkout);

			JPanel bat_bar_checkout = new JPanel();
			bat_bar_checkout.setLayout(null);
			bat_bar_checkout.setBackground(Color.BLACK);
			{
				JLabel label = new JLabel("Front Checkout");
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setForeground(Color.WHITE);
				label.setFont(new Font("Tahoma", Font.PLAIN, 14));
				label.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				label.setAlignmentX(Component.RIGHT_ALIGNMENT);
				label.setBounds(0, 0, 163, 23);
				bat_bar_checkout.add(label);
			}
			bar_checkout.add(bat_bar_checkout);
		}

		// Top door wall 1
		{
			Box midWall = Box.createVerticalBox();
			midWall.setBorder(new LineBorder(new Color(0, 0, 0)));
			// Two lines meet at (1169, 343). This one runs down 160 pixels to y 503, the bottom
			// line. The next runs right 268 pixels to x 1437, where the right wall ends. Together
			// they enclose the lower-right corner that holds the outside tables.
			midWall.setBounds(1169, 343, 2, 160);
			add(midWall);
		}
		// Top door wall 2
		{
			Box midWall1 = Box.createVerticalBox();
			midWall1.setBorder(new LineBorder(new Color(0, 0, 0)));
			midWall1.setBounds(1169, 343, 268, 2);
			add(midWall1);
		}
		// Top not-wall
		{
			Box upperWall = Box.createVerticalBox();
			upperWall.setBorder(new LineBorder(new Color(0, 0, 0)));
			// The top line runs from x 15 to 1437 at y 11, the same y where the west and right
			// wall lines begin.
			upperWall.setBounds(15, 11, 1422, 2);
			add(upperWall);
		}
		// "Main Room" divider
		{
			Box rightWall_1 = Box.createVerticalBox();
			// The box is only 2 pixels wide, so its 2-pixel border fills it completely and draws a
			// solid vertical stroke from y 344 to 400.
			rightWall_1.setBorder(new LineBorder(new Color(0, 0, 0),2));
			rightWall_1.setBounds(1009, 344, 2, 56);
			add(rightWall_1);
		}

		// Stall 1
		{
			Box stall1 = Box.createVerticalBox();
			stall1.setForeground(Color.WHITE);
			stall1.setBorder(new LineBorder(Color.WHITE));
			stall1.setBounds(1055, 432, 78, 71);
			add(stall1);

			JPanel bat_stall1 = new JPanel();
			bat_stall1.setLayout(null);
			bat_stall1.setBackground(Color.BLACK);
			{
				JLabel lblStall_2 = new JLabel("Stall 1");
				lblStall_2.setBounds(0, 0, 74, 67);
				bat_stall1.add(lblStall_2);
				lblStall_2.setHorizontalAlignment(SwingConstants.CENTER);
				lblStall_2.setForeground(Color.WHITE);
				lblStall_2.setFont(new Font("Tahoma", Font.PLAIN, 10));
				lblStall_2.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				lblStall_2.setAlignmentX(Component.RIGHT_ALIGNMENT);
			}
			stall1.add(bat_stall1);
		}
		// West not-wall
		{
			Box west = Box.createVerticalBox();
			west.setBorder(new LineBorder(new Color(0, 0, 0)));
			// The west line runs from y 11 to 503, matching the top line at y 11 and the bottom
			// line at y 501 to 503.
			west.setBounds(15, 11, 2, 492);
			add(west);
		}
		// Bar_1
		{
			Box bar_1 = Box.createVerticalBox();
			bar_1.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			bar_1.setBounds(239, 432, 315, 71);
			add(bar_1);

			JPanel bat_bar_1 = new JPanel();
			bat_bar_1.setBackground(Color.BLACK);
			bar_1.add(bat_bar_1);
			bat_bar_1.setLayout(null);
			{
				JLabel lblBar_1 = new JLabel("BAR");
				lblBar_1.setForeground(Color.WHITE);
				lblBar_1.setHorizontalAlignment(SwingConstants.CENTER);
				lblBar_1.setFont(new Font("Tahoma", Font.PLAIN, 25));
				lblBar_1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				lblBar_1.setAlignmentX(Component.RIGHT_ALIGNMENT);
				lblBar_1.setBounds(0, 0, 311, 67);
				bat_bar_1.add(lblBar_1);
			}
		}

		// The \r\n inside the HTML is whitespace, which HTML rendering collapses, so the caption
		// still shows four lines.
		JButton btnRightMembersOnly = new JButton("<html><center>Right<br>2\r\n<br>Member's<br>Only</html>");
		btnRightMembersOnly.setBounds(863, 24, 103, 107);
		add(btnRightMembersOnly);

		JButton btnRight_1 = new JButton("<html><center>Left<br>4<br>VIP</html>");
		btnRight_1.setBounds(570, 383, 78, 107);
		add(btnRight_1);

		JButton btnRight_2 = new JButton("<html><center>Left<br>1</html>");
		btnRight_2.setBounds(1009, 226, 103, 107);
		add(btnRight_2);

		JButton btnRight = new JButton("<html><center>Right<br>1</html>");
		// The top-row buttons share y 24 and a 103 by 107 size, but their x order does not follow
		// their captions: Right 1 is at 992, Right 2 at 863 and Right 7 at 199. Each caption, not
		// the declaration order, names the spot.
		btnRight.setBounds(992, 24, 103, 107);
		add(btnRight);

		JButton btnNewButton = new JButton("<html><center>Right<br>5</html>");
		btnNewButton.setBounds(470, 24, 103, 107);
		add(btnNewButton);

		JButton btnNewButton_1 = new JButton("<html><center>Right<br>4</html>");
		btnNewButton_1.setBounds(599, 24, 103, 107);
		add(btnNewButton_1);

		JButton btnOther = new JButton("<html><center>Provide<br>Description</html>");
		// A JButton's action command defaults to its text, which here would be the whole HTML
		// string. Setting it to Other gives listeners a short fixed command while the caption
		// reads Provide Description. The Unknown button keeps its plain text, so its command stays
		// Unknown.
		btnOther.setActionCommand("Other");
		// This color and the next button's share the same RGB value, which sets these two choices
		// apart from the default-colored seat buttons.
		btnOther.setBackground(new Color(204, 102, 51));
		btnOther.setBounds(293, 156, 280, 99);
		add(btnOther);

		JButton btnUnknown = new JButton("Unknown");
		btnUnknown.setBackground(new Color(204, 102, 51));
		btnUnknown.setBounds(585, 156, 280, 99);
		add(btnUnknown);

		// Right wall
		{
			Box rightWall = Box.createVerticalBox();
			rightWall.setBorder(new LineBorder(new Color(0, 0, 0)));
			// The right wall runs from y 11 down to 343, where it meets the horizontal line drawn
			// from x 1169.
			rightWall.setBounds(1435, 11, 2, 332);
			add(rightWall);
		}

		// Bar left
		{
			Box bar_2_left = Box.createVerticalBox();
			bar_2_left.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			bar_2_left.setBounds(1169, 266, 22, 79);
			add(bar_2_left);

			JPanel bar_checkout_2 = new JPanel();
			bar_checkout_2.setLayout(null);
			bar_checkout_2.setBackground(Color.BLACK);
			{
				JLabel lblBar_1 = new JLabel("BAR");
				lblBar_1.setHorizontalAlignment(SwingConstants.CENTER);
				lblBar_1.setForeground(Color.WHITE);
				lblBar_1.setFont(new Font("Tahoma", Font.PLAIN, 25));
				lblBar_1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				lblBar_1.setAlignmentX(Component.RIGHT_ALIGNMENT);
				lblBar_1.setBounds(88, 11, 112, 31);
				bar_checkout_2.add(lblBar_1);
			}

			bar_2_left.add(bar_checkout_2);
		}

		// front hightop row
		JButton btnFrontHightopbyDoor = new JButton("<html><center>Hightop<br>2</html>");
		btnFrontHightopbyDoor.setBounds(141, 241, 84, 71);
		add(btnFrontHightopbyDoor);

		// East porch
		{
			JButton btnOutsideTable = new JButton("<html><center>Outside<br>Table<br>3</html>");
			// The three outside tables sit in one row at y 383, inside the corner bounded by the
			// lines at x 1169 and y 343. They are spaced 88 pixels apart, and table 1 ends at 1357
			// + 78 = 1435.
			btnOutsideTable.setBounds(1181, 383, 78, 71);
			add(btnOutsideTable);

			JButton btnOutsideTable_2 = new JButton("<html><center>Outside<br>Table<br>2\r\n</html>");
			btnOutsideTable_2.setBounds(1269, 383, 78, 71);
			add(btnOutsideTable_2);

			JButton btnOutsideTable_1 = new JButton("<html><center>Outside<br>Table<br>1</html>");
			btnOutsideTable_1.setBounds(1357, 383, 78, 71);
			add(btnOutsideTable_1);
		}

		// Humidor
		{
			Box humidor = Box.createVerticalBox();
			humidor.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			// The humidor spans y 108 to 503 along the west line, reaching the bottom line.
			humidor.setBounds(15, 108, 117, 395);
			add(humidor);

			JPanel bat_humidor = new JPanel();
			bat_humidor.setLayout(null);
			bat_humidor.setBackground(Color.BLACK);
			{
				JLabel label = new JLabel("Humidor");
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setForeground(Color.WHITE);
				label.setFont(new Font("Tahoma", Font.PLAIN, 25));
				label.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				label.setAlignmentX(Component.RIGHT_ALIGNMENT);
				label.setBounds(0, 0, 112, 391);
				bat_humidor.add(label);
			}
			humidor.add(bat_humidor);
		}
		// Closet
		{
			Box closet = Box.createVerticalBox();
			closet.setForeground(Color.WHITE);
			// The one-pixel white border matches the two stalls to its left, so the closet reads
			// as part of that row along the bottom.
			closet.setBorder(new LineBorder(Color.WHITE));
			closet.setBounds(1131, 432, 40, 71);
			add(closet);

			JPanel bat_closet = new JPanel();
			bat_closet.setLayout(null);
			bat_closet.setBackground(Color.BLACK);
			{
				JLabel lblCloset = new JLabel("Closet");
				lblCloset.setHorizontalAlignment(SwingConstants.CENTER);
				lblCloset.setForeground(Color.WHITE);
				lblCloset.setFont(new Font("Tahoma", Font.PLAIN, 10));
				lblCloset.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				lblCloset.setAlignmentX(Component.RIGHT_ALIGNMENT);
				lblCloset.setBounds(0, 0, 36, 67);
				bat_closet.add(lblCloset);
			}
			closet.add(bat_closet);
		}
		// Mid not-wall
		{
			Box not_wall = Box.createVerticalBox();
			not_wall.setBorder(new LineBorder(new Color(0, 0, 0)));
			// This line runs from x 1009 to 1123 at y 343, the same height as the line starting at
			// x 1169. That leaves an open gap from x 1123 to 1169.
			not_wall.setBounds(1009, 343, 114, 2);
			add(not_wall);
		}

		JButton btnRight_6 = new JButton("<html><center>Right<br>6\r\n</html>");
		btnRight_6.setBounds(336, 24, 103, 107);
		add(btnRight_6);

		JButton btnRight_7 = new JButton("<html><center>Right<br>7</html>");
		btnRight_7.setBounds(199, 24, 103, 107);
		add(btnRight_7);

		JButton btnRight_3 = new JButton("<html><center>Right<br>3</html>");
		btnRight_3.setBounds(731, 24, 103, 107);
		add(btnRight_3);

		// North West room
		{
			// North West Room bar
			{

				JPanel hookah_bar = new JPanel();
				hookah_bar.setLayout(null);
				hookah_bar.setBackground(Color.BLACK);

				// Unlike the boxed areas, this black panel is added straight to the floor plan
				// with its own bounds. No border is drawn, and the label fills the full 156 by 23.
				hookah_bar.setBounds(1191, 301, 156, 23);
				JLabel lblHookahBar = new JLabel("Hookah Bar");
				lblHookahBar.setHorizontalAlignment(SwingConstants.CENTER);
				lblHookahBar.setForeground(Color.WHITE);
				lblHookahBar.setFont(new Font("Tahoma", Font.PLAIN, 14));
				lblHookahBar.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				lblHookahBar.setAlignmentX(Component.RIGHT_ALIGNMENT);
				lblHookahBar.setBounds(0, 0, 156, 23);
				hookah_bar.add(lblHookahBar);

				add(hookah_bar);
			}
			// North West Room Closet
			{
				JPanel bat_bar_right = new JPanel();
				bat_bar_right.setLayout(null);
				bat_bar_right.setBackground(Color.BLACK);

				// The panel spans x 1377 to 1437 and y 194 to 345, so its right edge lines up with
				// the end of the right wall.
				bat_bar_right.setBounds(1377, 194, 60, 151);
				add(bat_bar_right);
				JLabel label = new JLabel("BAR");
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setForeground(Color.WHITE);
				label.setFont(new Font("Tahoma", Font.PLAIN, 25));
				label.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				label.setAlignmentX(Component.RIGHT_ALIGNMENT);
				label.setBounds(88, 11, 112, 31);
				bat_bar_right.add(label);


				JLabel lblCloset_1 = new JLabel("Closet");
				lblCloset_1.setHorizontalAlignment(SwingConstants.CENTER);
				lblCloset_1.setForeground(Color.WHITE);
				lblCloset_1.setFont(new Font("Tahoma", Font.PLAIN, 16));
				lblCloset_1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				lblCloset_1.setAlignmentX(Component.RIGHT_ALIGNMENT);
				// The Closet label's bounds of 60 by 151 equal the panel's size, so its centered
				// text covers the whole area.
				lblCloset_1.setBounds(0, 0, 60, 151);
				bat_bar_right.add(lblCloset_1); // part of the closet
			}

		}

		// "BAR" label in the humidor's area, added after the humidor box
		JLabel lblHumidorBiar = new JLabel("BAR");
		lblHumidorBiar.setHorizontalAlignment(SwingConstants.CENTER);
		lblHumidorBiar.setForeground(Color.WHITE);
		lblHumidorBiar.setFont(new Font("Tahoma", Font.PLAIN, 25));
		lblHumidorBiar.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		lblHumidorBiar.setAlignmentX(Component.RIGHT_ALIGNMENT);
		// These bounds nearly match the humidor box at (15, 108). Swing paints a container's
		// children from the last added to the first, so this label, added last, lies beneath the
		// humidor box and its black panel.
		lblHumidorBiar.setBounds(15, 108, 116, 395);
		add(lblHumidorBiar);
	}
}
