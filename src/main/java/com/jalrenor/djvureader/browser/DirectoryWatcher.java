/*
 * Watches one directory by polling it every 500 ms on a Timer thread. Each check compares
 * stat-based snapshots of the direct children with the known set, then posts lists of added and
 * removed paths to the listener. New directories are reported at once. A new file must be seen
 * unchanged on three checks in a row before it is reported, so a file still being written is held
 * back. A changed file shows as its old snapshot removed, and then as a new pending file. Snapshot
 * objects come from a static pool shared by all watchers.
 */
package com.jalrenor.djvureader.browser;

import com.jalrenor.core.os.Stat;
import com.jalrenor.core.os.StructStat;
import com.jalrenor.utils.Handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class DirectoryWatcher {
	public interface Listener {
		void onItemsAdded(List<String> items);
		void onItemsRemoved(List<String> items);
	}

	/**
	 * Equality compares the path and every stat field, but the hash uses only the path. A changed
	 * file therefore lands in the same hash bucket as its old snapshot but does not equal it.
	 */
	private static class FileSnapshot {

		public String path;

		public boolean isDirectory;

		public long size;

		public long inode;

		public long ctime;

		public long mtime;

		public final void read(File file) {
			path = file.getAbsolutePath();
			isDirectory = file.isDirectory();
			size = 0;
			inode = 0;
			this.ctime = 0;
			this.mtime = 0;

			// Directories keep all stat fields at zero, and so does a file whose stat call throws.
			if (!isDirectory) {
				try {
					StructStat stat = Stat.stat(file.getAbsolutePath());
					size = stat.size;
					inode = stat.inode;
					this.ctime = stat.ctime;
					this.mtime = stat.mtime;
				} catch (Exception ex) {
					// Nothing to do
				}
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FileSnapshot) {
				FileSnapshot other = (FileSnapshot)obj;
				if (this.path.equals(other.path)) {
                    return !(isDirectory != other.isDirectory || size != other.size || inode != other.inode || ctime != other.ctime || mtime != other.mtime);
				}
			}

			return false;
		}

		@Override
		public int hashCode() {
			return path.hashCode();
		}
	}

	private File directory;
	private Set<FileSnapshot> known;
	private Map<FileSnapshot, Integer> pendingCounts;
	private Timer timer;
	private Listener listener;

	/**
	 * The pool is shared by every watcher; both access methods are static synchronized, so timer
	 * threads of different watchers can use it together.
	 */
	private static Stack<FileSnapshot> pool = new Stack<FileSnapshot>();

	public DirectoryWatcher(String path) {
		this.directory = new File(path);
		this.known = snapshot();
		this.pendingCounts = new HashMap<FileSnapshot, Integer>();
		this.timer = new Timer();

		// The first check runs immediately, then every 500 ms, on the Timer's own thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				checkChanges();
			}
		}, 0, 500);
	}

	private static synchronized FileSnapshot obtainSnapshot() {
		return pool.isEmpty() ? new FileSnapshot() : pool.pop();
	}

	private static synchronized void recycleSnapshot(FileSnapshot snapshot) {
		pool.push(snapshot);
	}

	private Set<FileSnapshot> snapshot() {
		Set<FileSnapshot> result = new HashSet<>();

		File[] children = this.directory.listFiles();
		if (children != null) {
			for (File child: children) {
				FileSnapshot snapshot = obtainSnapshot();
				snapshot.read(child);
				result.add(snapshot);
			}
		}
		return result;
	}

	private void checkChanges() {
		// The copy starts as everything that is known; entries found again are removed from it, so
		// what remains has vanished or changed.
		Set<FileSnapshot> oldItems = new HashSet<>(this.known);
		Set<FileSnapshot> newItems = new HashSet<>();
		Set<FileSnapshot> newPending = new HashSet<>();
		Set<FileSnapshot> stillPending = new HashSet<>();
		List<FileSnapshot> toRecycle = new ArrayList<>();
		// A new file is reported only after its snapshot stays unchanged
		// for several consecutive checks; until then it is kept in pendingCounts.
		for (FileSnapshot item: snapshot()) {
			if (this.known.contains(item)) {
				oldItems.remove(item);
				// The fresh duplicate goes back to the pool; known keeps its original snapshot
				// object.
				toRecycle.add(item);
			} else if (item.isDirectory) {
				// Directories are reported at once
				newItems.add(item);
			} else if (pendingCounts.containsKey(item)) {
				// Pending item that has not changed since the previous check
				stillPending.add(item);
			} else {
				// Completely new item
				newPending.add(item);
			}
		}

		// Pending items that changed or disappeared are dropped; those that
		// stayed unchanged long enough are reported as added.
		Set<FileSnapshot> leavingPending = new HashSet<>();
		// Pending files that were not seen unchanged this time are dropped. The others count up
		// and are reported once they reach 3.
		for (Map.Entry<FileSnapshot, Integer> entry: pendingCounts.entrySet()) {
			FileSnapshot item = entry.getKey();
			if (!stillPending.contains(item)) {
				leavingPending.add(item);
				toRecycle.add(item);
			} else {
				// A file first seen is stored with count 1, becomes 2 on the next check and
				// reaches 3 on the one after, so it is reported on the third check that sees it
				// unchanged, about one second after it first appeared.
				int count = entry.getValue() + 1;
				if (count >= 3) {
					leavingPending.add(item);
					newItems.add(item);
				} else {
					entry.setValue(count);
				}
			}
		}

		// Update the pending items
		this.pendingCounts.keySet().removeAll(leavingPending);
		for (FileSnapshot item: newPending) {
			this.pendingCounts.put(item, 1);
		}

		final List<String> removedItems = new LinkedList<>();
		// Items left in the oldItems set have disappeared or changed.
		for (FileSnapshot item: oldItems) {
			this.known.remove(item);
			removedItems.add(item.path);
			toRecycle.add(item);
		}

		final List<String> addedItems = new LinkedList<>();
		for (FileSnapshot item: newItems) {
			this.known.add(item);
			addedItems.add(item.path);
		}

		for (FileSnapshot item: toRecycle) {
			recycleSnapshot(item);
		}

		// Both lists are built on the timer thread and handed to Handlers.post, rather than
		// calling the listener from here. Empty lists are not reported.
		Handlers.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					if (!addedItems.isEmpty()) {
						listener.onItemsAdded(addedItems);
					}
					if (!removedItems.isEmpty()) {
						listener.onItemsRemoved(removedItems);
					}
				}
			}
		});
					}

	/**
	 * Ends the polling; the watcher reports nothing more.
	 */
	public void stop() {
		// Timer.cancel stops any further checks; a check that is already running may still finish.
		timer.cancel();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
