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

	private int iRow = 0;
	private Vector vRows = new Vector();
	private Vector subV = null;
	private Vector vRow = null;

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
					while (vRows.size() < rowrec.getRowNumber() - 1) {
						vRows.add(new Vector());
					}
					subV = new Vector();

					for (int i = 0; i < rowrec.getLastCol(); i++) {
						subV.add(null);
					}

					vRows.add(subV);
				}

				break;

			case NumberRecord.sid:
				NumberRecord numrec = (NumberRecord) record;

				if (numrec.getRow() != 0) {
					iRow = numrec.getRow() - 1;
					vRow = (Vector) vRows.get(iRow);
					vRow.set(numrec.getColumn(), Double.toString(numrec.getValue()));
					vRows.set(iRow, vRow);
				}

				break;

			case SSTRecord.sid:
				sstrec = (SSTRecord) record;
				break;

			case LabelSSTRecord.sid:
				LabelSSTRecord lrec = (LabelSSTRecord) record;

				if (lrec.getRow() != 0) {
					iRow = lrec.getRow() - 1;
					vRow = (Vector) vRows.get(iRow);
					vRow.set(lrec.getColumn(), sstrec.getString(lrec.getSSTIndex()));
					vRows.set(iRow, vRow);
				}

				break;
				
			default:
				break;
		}
	}

	/**
	 * This method is used to get the parsed excel in a vector
	 * @return vRows Vector of parsed excel
	 */
	public Vector getParsedExcelVector() {
		return vRows;
	}
}
