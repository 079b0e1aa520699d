import com.belvaza.WSQ1000.ImageFormat;
import com.belvaza.WSQ1000.WSQ1000Exception;
import com.belvaza.WSQ1000.WSQ1000JNI;

/**
 * Reads a fingerprint image, writes it in the format of the output file's extension and prints
 * what the library tells of it.
 */
public class Wsq1000Example {
	public static void main(String[] args) throws WSQ1000Exception {
		WSQ1000JNI wsq = new WSQ1000JNI();

		try {
			System.out.println("version: " + wsq.getVersion());
			wsq.readInputImage(ImageFormat.AUTO, args[0]);
			System.out.println("input: " + wsq.getInputImageFormat() + ", " + wsq.getInputImageWidth() + " x "
					+ wsq.getInputImageHeight() + " at " + wsq.getInputResolution() + " ppi");

			String extension = args[1].substring(args[1].lastIndexOf('.') + 1).toUpperCase();
			wsq.writeOutputImage(ImageFormat.getByName(extension), args[1]);
			System.out.println("compression ratio: " + wsq.getCompRatioAchieved());
			System.out.println("quality score: " + wsq.getQualityScore());
			System.out.println("NFIQ score: " + wsq.getNfiqScore());
			System.out.println("minutiae: " + wsq.getNumberMinutia());
		} finally {
			wsq.destroy();
		}
	}
}
