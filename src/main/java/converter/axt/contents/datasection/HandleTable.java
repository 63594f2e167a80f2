/*
 * Collects one handle entry per heap object in the order they are added, so an entry's list index
 * is its handle id. getBytes writes the entries back to back into a buffer sized by the size
 * converter. calcHeapSize sums the entries' object sizes to give the next free heap offset, and
 * print renders the same entries as a text table.
 */
package converter.axt.contents.datasection;

import converter.classloader.test.MyWriter;
import converter.classloader.test.Printable;
import converter.print.StringFormat;
import converter.util.Alignment;
import converter.util.SizeConverter;

import dnl.utils.text.table.TextTable;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A class to manage TableEntries for a Heap.
 * supports adding Heap Object Information and returning a bytes array that contains the complete Heap Table.
 *
 */
public class HandleTable implements Printable{

	private SizeConverter sizeConv;
	private ArrayList<HandleTableEntry> entries;

	public HandleTable() {
		entries = new ArrayList<HandleTableEntry>();
		this.sizeConv = new SizeConverter(16, Alignment.BYTE);
	}
	
	public void addHandle(short flags, int count, int CTI, int address){
		entries.add(new HandleTableEntry(flags, count, CTI, address));
	}
	
	public byte[] getBytes(){
		// Entries are written in insertion order, so handle id i fills the i-th slot; each entry's
		// bytes must fit the size the converter gives per entry, or put overflows.
		ByteBuffer table = ByteBuffer.allocate(sizeConv.sizeInBytes(entries.size()));
		for(HandleTableEntry entry : entries){
			table.put(entry.getBytes());
		}
		return table.array();
	}

	public int count() {
		return entries.size();
	}

	public int getSize() {
		
		return sizeConv.sizeInBytes(entries.size());
	}

	public int calcHeapSize(Alignment align) {
		int size = 0;
		for(HandleTableEntry entry : entries){
			size += entry.getObjectSize();
		}
		// For BYTE alignment the shift multiplies the sum by 4, e.g. object sizes 3 and 5 give 8,
		// then 32; any other alignment returns the raw sum.
		if(align == Alignment.BYTE){
			size = size << 2;
		}
		return size;
	}

	@Override
	public void print() {
		this.print(System.out);		
	}

	@Override
	public void print(MyWriter writer) {
		try {
			PrintStream out = writer.getPrintStream();
			this.print(out);
			// The stream taken from the writer is owned here, so it is closed once the table is
			// printed.
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	

	}

	/**
	 * Leaves the given stream open, so print() keeps System.out usable; its owner closes it.
	 */
	@Override
	public void print(PrintStream out) {
		String[] columnNames = {"Handle", "Monitor ID", "Flags",
                "CTI", "Size", "Address"};
        Object[][] data = new Object[this.entries.size()][6];
        for(int i=0; i< this.entries.size(); i++){
            data[i] = this.getPrintableLine(i, this.entries.get(i));
        }
        TextTable tt = new TextTable(columnNames, data);
        tt.printTable(out, 0);
        out.flush();

	}
	
	private Object[] getPrintableLine(int i, HandleTableEntry entry) {
		ArrayList<Object> line = new ArrayList<Object>();
		// The values must follow the order of columnNames in print: handle label, monitor id,
		// flags in binary, CTI, size, address.
		line.add("#" + i);
		line.add(entry.getMid());
		line.add(StringFormat.toBinary(entry.getFlags()));
		line.add(entry.getCTI());
		line.add(entry.getObjectSize());
		line.add(entry.getAddress());
		return line.toArray();
	}

}
