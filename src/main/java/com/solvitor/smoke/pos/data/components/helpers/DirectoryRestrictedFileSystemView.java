package com.solvitor.smoke.pos.data.components.helpers;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/**
 * A file system view that keeps a file chooser inside one directory: it is the only root and the
 * home, the chooser cannot go above it, and no folder can be created in it.
 */
public class DirectoryRestrictedFileSystemView extends FileSystemView {

	private final File root;
	private Component component = null;

	public DirectoryRestrictedFileSystemView(File root) {
		// Made absolute so that isRoot compares like with like. File.equals compares path text, so
		// paths containing ".." are not resolved.
		this.root = root.getAbsoluteFile();
	}

	/**
	 * The component the refusal to create a folder is shown over.
	 */
	public void setComponent(Component component) {
		this.component = component;
	}

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		if (component != null) {
			// The dialog appears only when a component is set. The exception is thrown either way,
			// so no folder is ever made.
			JOptionPane.showMessageDialog(component, "You can't create a new folder. They must be in this directory");
		}
		throw new IOException("Folders cannot be created in " + root.getPath());
	}

	@Override
	public File getHomeDirectory() {
		return root;
	}

	@Override
	public File getDefaultDirectory() {
		return root;
	}

	@Override
	public File[] getRoots() {
		return new File[] { root };
	}

	@Override
	public boolean isRoot(File f) {
		return root.equals(f.getAbsoluteFile());
	}

	@Override
	public File getParentDirectory(File dir) {
		// Going up from the root, or from null, stays at the root.
		if (dir == null || isRoot(dir)) {
			return root;
		}
		File parent = super.getParentDirectory(dir);
		// A directory with no parent also leads back to the root.
		return parent == null ? root : parent;
	}
}
