package ustc.lfr.ftp;

import java.util.Comparator;

import ustc.lfr.ftp.fileoperator.Fileformat;

/**
 * Orders a listing: folders before files, then by name without regard to case.
 */
public class ComparatorFileformat implements Comparator<Fileformat> {
	@Override
	public int compare(Fileformat a, Fileformat b) {
		if (a.isdir() != b.isdir()) {
			// A negative result sorts a first, so a folder comes first whichever side it is on.
			return a.isdir() ? -1 : 1;
		}
		return a.getFilename().compareToIgnoreCase(b.getFilename());
	}
}
