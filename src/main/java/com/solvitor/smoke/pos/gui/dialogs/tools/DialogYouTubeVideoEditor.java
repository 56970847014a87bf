/*
 * Edits one YouTube video record, covering its YouTube id, a description and an active flag, and
 * shows its database id read-only. The constructor builds an absolute-position form, then load
 * copies the video's values into the fields. Save validates the id and description, writes the
 * field values into the same video object, stores it through updateOrInsert on the local database
 * and hides the dialog, while Cancel goes through close, which drops the reference. Callers can
 * therefore tell the outcomes apart by getVideo: the saved object after Save, null after Cancel.
 * The test button plays the typed id in a viewer without saving anything.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.tools.YoutubeVideo;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogYouTubeVideoEditor extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 7907218993730413246L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * Fetched once when the dialog is created and used by every save.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Either the caller's object or a new one, edited in place, so the caller's own reference also
	 * sees saved changes.
	 */
	private YoutubeVideo video = null;
	private HBLabel lblId;
	private JTextPane txtNotes;
	private JTextField txtYouTubeId;
	private HBCheckBox checkBox = new HBCheckBox("");
	private HBLabel lblUser = new HBLabel();

	public DialogYouTubeVideoEditor(final HBUser user, final YoutubeVideo video) {
		super(user);
		this.video = video;
		// A null argument starts a new record, which load shows as UNSAVED while its id is null.
		if (this.video == null) {
			this.video = new YoutubeVideo();
		}

		setTitle("YouTube Video Editor");
		setBounds(100, 100, 837, 422);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setLayout(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, BorderLayout.CENTER);
		// With a null layout, every component below is placed only by its setBounds coordinates.
		contentPane.setLayout(null);

		final JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(225, 122, 591, 155);
		contentPane.add(scrollPaneNotes);

		txtNotes = new JTextPane();
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 12));
		scrollPaneNotes.setViewportView(txtNotes);

		lblId = new HBLabel();
		lblId.setText("ID Here");
		lblId.setHorizontalAlignment(SwingConstants.LEFT);
		lblId.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblId.setBounds(225, 11, 397, 41);
		contentPane.add(lblId);

		final HBLabel lblIdCaption = new HBLabel();
		lblIdCaption.setText("ID:");
		lblIdCaption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIdCaption.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblIdCaption.setBounds(58, 11, 157, 41);
		contentPane.add(lblIdCaption);

		final HBLabel lblYouTubeId = new HBLabel();
		lblYouTubeId.setText("YouTube Id:");
		lblYouTubeId.setHorizontalAlignment(SwingConstants.RIGHT);
		lblYouTubeId.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblYouTubeId.setBounds(12, 63, 203, 41);
		contentPane.add(lblYouTubeId);

		txtYouTubeId = new JTextField();
		txtYouTubeId.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtYouTubeId.setBounds(225, 63, 213, 48);
		contentPane.add(txtYouTubeId);
		txtYouTubeId.setColumns(10);

		lblUser.setText("User Here");
		lblUser.setHorizontalAlignment(SwingConstants.LEFT);
		lblUser.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblUser.setBounds(225, 386, 573, 41);
		contentPane.add(lblUser);

		final HBLabel lblNotes = new HBLabel();
		lblNotes.setText("Description:");
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblNotes.setBounds(12, 122, 203, 41);
		contentPane.add(lblNotes);

		final HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				save();
			}
		});

		btnSave.setBounds(631, 327, 185, 52);
		contentPane.add(btnSave);

		final HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(436, 327, 185, 52);
		contentPane.add(btnCancel);

		// The checkbox has no text; the Active label to its left acts as its caption, and its
		// state maps to the video's active flag.
		checkBox.setBounds(225, 284, 41, 41);
		contentPane.add(checkBox);

		final HBLabel lblActive = new HBLabel();
		lblActive.setText("Active:");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblActive.setBounds(12, 284, 203, 41);
		contentPane.add(lblActive);

		final HBButton btnTestYouTubeId = new HBButton("Test YouTube Id");
		btnTestYouTubeId.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				testYouTubeId();
			}
		});
		btnTestYouTubeId.setBounds(448, 59, 185, 52);
		contentPane.add(btnTestYouTubeId);

		load();
	}

	protected void testYouTubeId() {
		// Uses the trimmed text as typed, even if empty or unsaved, and runs the viewer on a new
		// thread, so this handler returns without waiting for it.
		final DialogYouTubeViewerActual youTube = new DialogYouTubeViewerActual(user, txtYouTubeId.getText().trim());
		new Thread(youTube).start();
	}

	protected void save() {
		try {
			final String youTubeVideoId = txtYouTubeId.getText().trim();
			// Trimming first means an id or description made only of spaces counts as empty; a
			// failed check shows its message and keeps the dialog open with the video unchanged.
			if (youTubeVideoId.length() == 0) {
				throw new ExceptionSaveProblem("Must provide a YouTube Video Id.");
			}

			final String desc = txtNotes.getText().trim();
			if (desc.length() == 0) {
				throw new ExceptionSaveProblem("Must provide a description of the video.");
			}

			// Compile information for DB.
			video.setYouTubeId(youTubeVideoId);
			video.setDescription(desc);
			video.setActive(checkBox.isSelected());
			// The video is only modified after both checks pass, and updateOrInsert receives the
			// database handle fetched at construction.
			video.updateOrInsert(db);
			// Hides instead of calling close, so video still holds the saved object when the
			// caller asks for it.
			setVisible(false);
		} catch (final ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private void load() {
		// A null id marks a record that has not been stored yet.
		if (video.getId() == null) {
			lblId.setText("UNSAVED");
		} else {
			lblId.setText(String.valueOf(video.getId()));
		}

		txtYouTubeId.setText(video.getYouTubeId());
		txtNotes.setText(video.getDescription());
		checkBox.setSelected(video.isActive());
	}

	@Override
	protected void close() {
		// Clearing video makes getVideo return null after Cancel, which tells the caller nothing
		// was saved.
		video = null;
		super.close();
	}

	public YoutubeVideo getVideo() {
		return video;
	}
}
