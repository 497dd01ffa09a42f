package ink.render;

import java.io.InputStream;
import java.io.OutputStream;

/*
** Here's a basic encoder
*/
public class InkExporter {
    /**
     * Creates a PNG from the ink XML read from sourceStream. 
     **/
	 public static boolean export(InputStream sourceStream, int width, 
			 OutputStream strm) throws Exception {
		return (new InkRenderer(sourceStream, width)).writePng(strm);
	}

}
