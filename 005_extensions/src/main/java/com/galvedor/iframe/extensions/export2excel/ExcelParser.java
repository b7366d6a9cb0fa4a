package com.galvedor.iframe.extensions.export2excel;

import java.util.Vector;

import org.apache.poi.hssf.eventusermodel.HSSFListener;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.SSTRecord;

/**
 * This class is used to parse the columns of different rows and columns of an excel files
 * 
 */
public class ExcelParser implements HSSFListener {

	private SSTRecord sstrec;

	private int TmpRow = 0;
	private Vector v = new Vector();
	private Vector subV = null;
	private Vector Tmp_v = null;

	/** 
	 * This is also a method to process excel where dynamic rows and dynamic columns
	 * @param record Input
	 */
	public void processRecord(Record record) {
		
		switch (record.getSid()) {

			/* there are many columns like numeric, label, string */

			// multiple rows n multiple columns

			case RowRecord.sid:
				RowRecord rowrec = (RowRecord) record;

				if (rowrec.getRowNumber() != 0) {
					// An empty row has no row record: it keeps its place as an empty vector.
					while (v.size() < rowrec.getRowNumber() - 1) {
						v.add(new Vector());
					}
					subV = new Vector();

					for (int i = 0; i < rowrec.getLastCol(); i++) {
						subV.add(null);
					}

					v.add(subV);
				}

				break;

			case NumberRecord.sid:
				NumberRecord numrec = (NumberRecord) record;

				if (numrec.getRow() != 0) {
					TmpRow = numrec.getRow() - 1;
					Tmp_v = (Vector) v.get(TmpRow);
					Tmp_v.set(numrec.getColumn(), Double.toString(numrec.getValue()));
					v.set(TmpRow, Tmp_v);
				}

				break;

			case SSTRecord.sid:
				sstrec = (SSTRecord) record;
				break;

			case LabelSSTRecord.sid:
				LabelSSTRecord lrec = (LabelSSTRecord) record;

				if (lrec.getRow() != 0) {
					TmpRow = lrec.getRow() - 1;
					Tmp_v = (Vector) v.get(TmpRow);
					Tmp_v.set(lrec.getColumn(), sstrec.getString(lrec.getSSTIndex()));
					v.set(TmpRow, Tmp_v);
				}

				break;
				
			default:
				break;
		}
	}

	/**
	 * This method is used to get the parsed excel in a vector
	 * @return v Vector of parsed excel
	 */
	public Vector getParsedExcelVector() {
		return v;
	}
}
