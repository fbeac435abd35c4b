/*
 * Runs two loaders over the path given as the first argument: first every parsed row is printed
 * tab-separated, then the distinct peptides with their modification marks and flanks removed are
 * printed on one line.
 */
import basicUtils.InspectAnnotation;

/**
 * Loads an Inspect results file or folder and prints one line a row, then the distinct unmodified
 * peptides. Run after the build: java -cp target/classes examples/LoadResults.java FILE_OR_FOLDER
 */
public class LoadResults
{
	public static void main(String[] Args)
	{
		InspectAnnotation[] Rows = InspectAnnotation.LoadInpsectResultsDir(Args[0]);
		for (int i=0; i<Rows.length; i++)
			System.out.println(Rows[i].SpectrumFile + "\t" + Rows[i].ScanNumber + "\t" + Rows[i].Annotation + "\t" + Rows[i].ProteinName + "\t" + Rows[i].MQScore);

		String[] Peptides = InspectAnnotation.LoadPeptidesDir(Args[0]);
		System.out.println("Distinct peptides: " + String.join(" ", Peptides));
	}
}
