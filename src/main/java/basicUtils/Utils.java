/*
 * Supplies the string and file helpers that InspectAnnotation's loaders share. Peptide text is cut
 * down to its residues, and spectrum paths are cut down to the base names that the loaders use as
 * keys. Folders become sorted path lists, and ArrayLists of boxed values become arrays.
 */
package basicUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static helpers that InspectAnnotation calls: peptide text, file names and folders, list
 * conversion, the decoy test and the debug pause.
 */
public class Utils
{
	/**
	 * The residues alone: "K.M+16PEPTIDEK.R" and "M+16PEPTIDEK" both give "MPEPTIDEK". One flanking
	 * residue and its dot are dropped on each side where the text has both, then every character
	 * other than A to Z (modification marks) is left out.
	 */
	public static String GetUnModded(String Annotation)
	{
		// Requiring a length of at least 4 puts the two dots at distinct positions, so
		// substring(2, length - 2) never has its start past its end. Requiring both dots means
		// "K.PEPTIDE" keeps its K, and "-.NEW#PEP.-" becomes "NEW#PEP" and then "NEWPEP".
		if ((Annotation.length() >= 4) && (Annotation.charAt(1) == '.') && (Annotation.charAt(Annotation.length() - 2) == '.'))
			Annotation = Annotation.substring(2, Annotation.length() - 2);

		StringBuilder Ret = new StringBuilder();
		for (int i=0; i<Annotation.length(); i++)
		{
			char C = Annotation.charAt(i);
			if ((C >= 'A') && (C <= 'Z'))
				Ret.append(C);
		}
		return Ret.toString();
	}

	/**
	 * The file name without its folders, extension kept. Both '/' and '\' end a folder, since
	 * results files carry spectrum paths written on either system.
	 */
	public static String GetBaseName(String Path)
	{
		// lastIndexOf gives -1 when there is no separator, so a bare name comes back whole.
		// "C:\data\run2.mzXML" gives "run2.mzXML".
		int LastSeparator = Math.max(Path.lastIndexOf('/'), Path.lastIndexOf('\\'));
		return Path.substring(LastSeparator + 1);
	}

	/**
	 * GetBaseName with the last extension dropped: "/data/abc.mzXML" gives "abc".
	 */
	public static String GetBaseNameNoExtension(String Path)
	{
		String BaseName = GetBaseName(Path);
		int Dot = BaseName.lastIndexOf('.');
		// A name with no dot comes back unchanged; only the last extension goes, so "a.b.c" gives
		// "a.b".
		if (Dot < 0)
			return BaseName;
		return BaseName.substring(0, Dot);
	}

	public static boolean IsDir(String Path)
	{
		return new File(Path).isDirectory();
	}

	/**
	 * Every entry of the folder as a path joined with the folder, in name order, so that loaders
	 * that keep the first row seen give the same answer on every machine.
	 */
	public static String[] ListDir(String Dir)
	{
		// Dir must be a folder, since File.list returns null otherwise. The names sort in
		// case-sensitive String order.
		String[] Names = new File(Dir).list();
		Arrays.sort(Names);
		String[] Ret = new String[Names.length];
		for (int i=0; i<Names.length; i++)
			Ret[i] = new File(Dir, Names[i]).getPath();
		return Ret;
	}

	public static String[] ConvertArraylistToStringArray(ArrayList List)
	{
		return (String[])List.toArray(new String[List.size()]);
	}

	public static int[] ConvertArraylistToIntArray(ArrayList List)
	{
		int[] Ret = new int[List.size()];
		for (int i=0; i<List.size(); i++)
			Ret[i] = ((Integer)List.get(i)).intValue();
		return Ret;
	}

	/**
	 * Inserts Value into a list of Integers kept ascending. A repeated value goes in after its
	 * equals and is kept.
	 */
	public static void InsertInAscendingOrder(ArrayList List, int Value)
	{
		int Index = 0;
		// The scan stops at the first larger value. Inserting 7 into [3, 7, 12] passes 3 and 7 and
		// lands at index 2, giving [3, 7, 7, 12].
		while ((Index < List.size()) && (((Integer)List.get(Index)).intValue() <= Value))
			Index++;
		List.add(Index, Integer.valueOf(Value));
	}

	/**
	 * True for a protein of the shuffled decoy database of a target-decoy search, named "XXX...".
	 */
	public static boolean IsDecoyProtein(String ProteinName)
	{
		return ProteinName.startsWith("XXX");
	}

	/**
	 * Debug pause: waits until a line is read from standard input.
	 */
	public static void WaitForEnter()
	{
		try
		{
			// Bytes are read one at a time until a newline or end of input (-1), so the rest of
			// the typed line is consumed and the next pause waits again.
			int C = System.in.read();
			while ((C != -1) && (C != '\n'))
				C = System.in.read();
		}
		catch (IOException E)
		{
			E.printStackTrace();
		}
	}
}
