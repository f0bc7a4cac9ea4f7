/*
 * Turns the records of a DataFile into text lines, one per record, in CSV, CSV-for-SQL,
 * tab-delimited or fixed-width form, reading each record from the file's data source by its index.
 * writeFormattedData picks between a full pass and a subset pass: the subset pass runs when a
 * Transformer is set and it restricts records or variables or adds created variables. Both passes
 * format each value through adjustOutput, following the width mode of the export options.
 * writeFormattedDataSql instead spreads the columns over several CSV files of at most maxColumns
 * columns each. While writing, the data source's own progress output is switched off and this
 * class prints record counts instead, then switches it back on.
 */
package org.priledor.util.ascii;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.priledor.dataset.DataFile;
import org.priledor.dataset.TransformDefinition;
import org.priledor.dataset.Variable;
import org.priledor.fileformat.AsciiFileFormat;
import org.priledor.util.subsettransformer.Transformer;

/**
 * dataFile must be set, by constructor or setter, before any write method is called, and
 * asciiExportOptions before adjustOutput runs.
 */
public class AsciiTextFormatter {
	
	DataFile dataFile;
	AsciiExportOptions asciiExportOptions;
	/**
	 * Null means no subsetting and no created variables.
	 */
	Transformer subsetTransformer;
	/**
	 * Progress is printed when the record index is a multiple of this value (0, 1000, 2000 and so
	 * on), and also after the last record.
	 */
	private final long RECORD_THRESHOLD=1000;
	/**
	 * Set to true when the data source had progress turned on, so the write methods print counts
	 * and then restore the source's setting.
	 */
	boolean showProgress=false;
	
	public AsciiTextFormatter(){
		
	}
	
	public AsciiTextFormatter(DataFile dataFile){
		this.dataFile = dataFile;
		// Default options built with a null argument; adjustOutput reads the width mode from them.
		this.asciiExportOptions = new AsciiExportOptions(null);
	}
	
	public AsciiTextFormatter(DataFile dataFile, AsciiExportOptions asciiExportoptions){
		this.dataFile = dataFile;
		this.asciiExportOptions = asciiExportoptions;
	}
	
	/**
	 * Applies the width mode to one formatted value. NO_ADJUSTMENT throws if the value is longer
	 * than width. OPTIMIZE ignores width and drops a trailing ".0", so "3.0" becomes "3".
	 * REPORT_ONLY replaces an over-long value with "*", so "12345" at width 4 becomes "*". In any
	 * other mode the value passes through unchanged.
	 */
	public String adjustOutput(String output, int width) throws Exception{
		switch(asciiExportOptions.getWidthMode()){
			case NO_ADJUSTMENT:
				if(output.length()>width){
					throw new RuntimeException("Data is larger than allowed width.");
				}
				break;
			case OPTIMIZE:
				// The length check leaves ".0" itself unchanged, while "1.0" becomes "1".
				if(output.length()>2 && output.substring(output.length()-2,output.length()).equals(".0")){
					output = output.substring(0, output.length()-2);
				}
				break;
			case REPORT_ONLY:
				if(output.length()>width){
					output = "*";
				}
				break;
		}
		return output;
	}
	
	/**
	 * indexVar counts the names written so far, and a comma follows each name until the count
	 * reaches totalLength, so three names give "a,b,c". Because indexVar is passed by value, the
	 * caller's counter does not change.
	 */
	private void writeVariableNamesFull(int indexVar, int totalLength, BufferedWriter writer, ArrayList<Variable> variables, ArrayList<Variable> createdVariables) throws IOException{
		for(Variable var: variables){
			indexVar++;
			writer.write(var.getName());
			if(indexVar!=totalLength){
				writer.write(",");
			}
		}
			
		for(Variable var: createdVariables){
			indexVar++;
			writer.write(var.getName());
			if(indexVar!=totalLength){
				writer.write(",");
			}
		}
	}
	
	/**
	 * Writes only the names in the subset, or every name when the subset is empty. totalLength
	 * must equal the number of names kept so that the last one gets no comma; for example, subset
	 * {b,d} of a,b,c,d writes "b," and then "d".
	 */
	private void writeVariableNamesSubset(int indexVar, int totalLength, BufferedWriter writer, ArrayList<Variable> variables, ArrayList<Variable> createdVariables) throws IOException{
		for(Variable var: variables){	
			if(subsetTransformer.getVariableSubset().contains(var) || subsetTransformer.getVariableSubset().size()==0){
				indexVar++;
				writer.write(var.getName());
				if(indexVar!=totalLength ){
					writer.write(",");
				}
			}
		}
		
		for(Variable var: createdVariables){
			if(subsetTransformer.getVariableSubset().contains(var) || subsetTransformer.getVariableSubset().size()==0){
				indexVar++;
				writer.write(var.getName());
				if(indexVar!=totalLength){
					writer.write(",");
				}
			}
		}
	}
	
	
	/**
	 * Writes the whole data file to writer, with an optional header line of variable names. When a
	 * subset transformer is set, the output is restricted to its records and variables. Any
	 * created variables are included after the data file's own, in the header and in the rows.
	 */
	public void writeFormattedData(AsciiFileFormat asciiFormat,BufferedWriter writer, String nullValue, boolean includeVarNames) throws Exception {
		
		// Rows are matched to variables by position, so this order must match the order of values
		// in each record returned by getRecord.
		ArrayList<Variable> variables = new ArrayList<Variable>(dataFile.getVariables().values());
		ArrayList<Variable> createdVariables = new ArrayList<Variable>();
		int totalLength=0;
		TransformDefinition transformDefinition=null;
		// check if subsetTransformer is used for subsetting purpose
		if(subsetTransformer != null ){
			transformDefinition = getSubsetTransformer().getTransformDefinition();
			// The keys of gatherVariablesInformation are the created variables; writeSubset reads
			// their per-record values from the same map.
			if(transformDefinition.checkForCreatedVariables()==true){
				for(Variable var: transformDefinition.gatherVariablesInformation().keySet()){
					createdVariables.add(var);
				}
			}
		}
		// totalLength is larger than variables.size() exactly when there are created variables.
		totalLength = variables.size() + createdVariables.size();
		
		//write variable names
		int indexVar=0;
		if(includeVarNames){
			
			if(subsetTransformer!=null && subsetTransformer.getVariableSubset().size()>0){
				// The distinct count is the number of names that will actually be written, so
				// duplicate subset entries do not stop the comma being left off the last name.
				writeVariableNamesSubset(indexVar,(int) subsetTransformer.getVariableSubset().stream().distinct().count(),writer,variables,createdVariables);
			}else{
				writeVariableNamesFull(indexVar,totalLength,writer,variables,createdVariables);
			}
			writer.write("\n");
		}
		// Stops the source from reporting progress on its own while records are fetched one by
		// one.
		if(dataFile.getDataSource().getShowProgress()){
			dataFile.getDataSource().setShowProgress(false);
			showProgress=true;
		}
		if(transformDefinition!=null){
			// Any of the three conditions (created variables, a record index, or a variable
			// subset) sends the work to writeSubset; the else-if below covers exactly the opposite
			// case.
			if(totalLength>variables.size() || transformDefinition.getRecordIndex().size()>0 || subsetTransformer.getVariableSubset().size()>0){
				// subsetting and/or adding new variables
				writeSubset(variables, createdVariables,transformDefinition,asciiFormat,writer,nullValue);
				
			}else if (totalLength<=variables.size() && transformDefinition.getRecordIndex().size()<=0 && subsetTransformer.getVariableSubset().size()<=0){
				// no subsetting and no added variables
				writeFullData(variables, createdVariables,asciiFormat,writer,nullValue);
			}
		}else{
			// no recoding or subsetting
			writeFullData(variables, createdVariables,asciiFormat,writer,nullValue);
		}
		
		// Turns the source's progress reporting back on after the write has finished.
		if(showProgress){
			dataFile.getDataSource().setShowProgress(true);
		}
	}
	
	/**
	 * Returns the paths it wrote. The number of files is the variable count divided by maxColumns,
	 * rounded up, with at least one file: 25 variables and maxColumns 10 give 3 files, and 5
	 * variables give 1. maxColumns must be positive, because zero throws ArithmeticException in
	 * the division.
	 */
	public ArrayList<String> writeFormattedDataSql(AsciiFileFormat asciiFormat,String exportFile, String nullValue, boolean includeVarNames, int maxColumns) throws Exception {
	
		int indexVar=0;
		
		ArrayList<String> csvFiles = new ArrayList<String>();
		
		ArrayList<BufferedWriter> writers = new ArrayList<BufferedWriter>();
		int neededWriters=dataFile.getVariableCount().intValue()/maxColumns;
		
		if(neededWriters==0){
			neededWriters++;
		}else if(dataFile.getVariableCount().intValue()%maxColumns>0){
			neededWriters++;	
		}
		
		//create writers
		for(int i=0;i<neededWriters;i++){
			// The path is built by replacing ".csv" with ".tableN.csv", so "out.csv" becomes
			// "out.table1.csv"; String.replace changes every occurrence of ".csv" in the path.
			FileWriter fileWriter = new FileWriter(exportFile.replace(".csv", ".table"+(i+1)+".csv"));
			csvFiles.add(exportFile.replace(".csv", ".table"+(i+1)+".csv"));
			BufferedWriter buffWriter = new BufferedWriter(fileWriter);
			writers.add(buffWriter);
		}
		
		ArrayList<Variable> variables = new ArrayList<Variable>(dataFile.getVariables().values());
		
        if(dataFile.getDataSource().getShowProgress()){
			dataFile.getDataSource().setShowProgress(false);
			showProgress=true;
		}
        for (long r=0; r<dataFile.getRecordCount(); r++) {
        	ArrayList<? extends Object> dataRecord = dataFile.getDataSource().getRecord(r);
        	for(int i = 0; i < dataRecord.size(); i++){
        		// Column i goes to file i/maxColumns; with maxColumns 10, column 23 goes to the
        		// third file.
        		int writerIndex = i/maxColumns;
        		BufferedWriter writer=writers.get(writerIndex);
        		
        		Object dataValue = dataRecord.get(i);
        		String result = "";
        		int width = variables.get(i).getTextDisplayWidth(); 
        		
				if (dataValue != null) {
				   	result = dataValue + ""; 
				   }
					
				// A NaN value is treated as missing and written as nullValue.
				if(result.equals("NaN")){
							result="";
				}
		    	if(result == null || result.isEmpty()){ 
			    	result = nullValue;
			    }else{
					   	
					result = adjustOutput(result,width);
					
					// Values containing a comma or a quote, or reading "null" in any case, are
					// wrapped in quotes with inner quotes doubled, so that they differ from an
					// unquoted nullValue; for example, a"b becomes "a""b".
					if(result.contains(",") || result.contains("\"") || result.equalsIgnoreCase("null")){
						result = result.replaceAll("\"", "\"\"");
						result = "\"" + result + "\"";
					}
				}
		    	// Commas appear only between columns in the same file: none after the last column
		    	// of the record, and none where i+1 is a multiple of maxColumns, such as i=9 or
		    	// i=19 when maxColumns is 10.
		    	if(!(i==dataRecord.size()-1 || (i+1)%maxColumns==0)){
		    		result = result + ",";
		    	}
		    	writer.write(result);
	 
	        }
        	// Every file gets a newline for each record, so line r of every file belongs to record
        	// r.
        	for(BufferedWriter bWriter: writers){
        		bWriter.write("\n");
        	}
        	
        	
        	// With 2500 records this prints 0/2500, 1000/2500, 2000/2500 and 2500/2500.
        	if(showProgress){
        		if(r%RECORD_THRESHOLD==0){
            		System.out.println((r) + "/" + dataFile.getRecordCount());
        		}else if(r==dataFile.getRecordCount()-1){
        			System.out.println((r+1) + "/" + dataFile.getRecordCount());
        		}
        		
        	}
        }
        // The writers this method opened are flushed and closed here; in writeFormattedData the
        // caller owns the writer.
        for(BufferedWriter bWriter: writers){
    		bWriter.flush();
    		bWriter.close();
    	}
        if(showProgress){
        	dataFile.getDataSource().setShowProgress(true);
        }
        return csvFiles;
    }
		
	/**
	 * Writes every record, taking the variable for each value from the same position in variables.
	 */
	private void writeFullData(ArrayList<Variable> variables, ArrayList<Variable> createdVariables, AsciiFileFormat asciiFormat, BufferedWriter writer, String nullValue) throws Exception{
		for (long r=0; r<dataFile.getRecordCount(); r++) {
        	ArrayList<? extends Object> dataRecord = dataFile.getDataSource().getRecord(r);
        	for(int i = 0; i < dataRecord.size(); i++){
        		Object dataValue = dataRecord.get(i);
        		String result = "";
        		String spaces="";
        		int remaining=0;
        		char[] array;
        		int width = variables.get(i).getTextDisplayWidth(); 
        		
				if (dataValue != null) {
				   	result = dataValue + ""; 
				   }
					
				if(result.equals("NaN")){
							result="";
				}
				
	            // CSV and CSV_SQL separate values with commas, DELIMITED ends each value with a
	            // tab (including the last one), and FIXED uses no separator, so fields are located
	            // by their width.
	            switch (asciiFormat.getAsciiFormat()) {
			    case CSV:
				      if(result != null ){ 
						   	
						   	result = adjustOutput(result,width);
						   	if(result.contains(",") || result.contains("\"")){
						   		result = result.replaceAll("\"", "\"\"");
						   		result = "\"" + result + "\"";
						   	}
					    }		   	
					    // As in the header, no comma follows the last value of a record.
					    if(i!=dataRecord.size()-1){
						    result = result + ",";
					    }
				      break;
				      
				   case CSV_SQL:
					   // Unlike plain CSV, which writes an empty field, CSV_SQL writes nullValue
					   // for empty or NaN values.
					   if(result == null || result.isEmpty()){ 
						   	result = nullValue;
					   }else{
						   	result = adjustOutput(result,width);
						   	if(result.contains(",") || result.contains("\"") || result.equalsIgnoreCase("null")){
						   		result = result.replaceAll("\"", "\"\"");
						   		result = "\"" + result + "\"";
						   	}
					   }
					   if(i!=dataRecord.size()-1){
						   result = result + ",";
					   }
					   
				      break;
				      
				   case DELIMITED:
					    if(result != null){
					    	result = adjustOutput(result,width);
					    }
					    
						result = result + "\t"; 
				      break;
				
				   case FIXED:
					 
				   	  	// adjustOutput runs first, then a trailing ".0" is removed. Numbers are
				   	  	// right-aligned by left padding, so "42" at width 5 becomes "   42". Other
				   	  	// values are cut or padded to exactly width characters, so "abcdefg" at
				   	  	// width 4 becomes "abcd" and "ab" becomes "ab  ".
				   	  	result = adjustOutput(result,width);
				    	if(result.endsWith(".0")){
					   		result = result.substring(0,result.length()-2);
					   	}
					   	if(variables.get(i).getDataType()==Variable.DATA_TYPE.NUMERIC){
					   			// append space based on number
					   			remaining=Math.max(0, width-result.length());
								// A new char array is filled with '\0', and the replace call turns
								// each one into a space.
								spaces = new String (new char[remaining]).replace('\0', ' ');
								result = spaces + result;
						}else{
								// cut string
								array = Arrays.copyOf(result.toCharArray(), width);
								// Arrays.copyOf pads with '\0' when width is longer than the
								// value; these become spaces.
								result = new String(array).replace('\0', ' ');
						}
				      break;
	            }
				writer.write(result);
        	}
			writer.write("\n");
			if(showProgress){
				if(r%RECORD_THRESHOLD==0){
		    		System.out.println((r) + "/" + dataFile.getRecordCount());
				}else if(r==dataFile.getRecordCount()-1){
					System.out.println((r+1) + "/" + dataFile.getRecordCount());
				}
				
			}
        }
	}
	
	/**
	 * Writes only the records listed in the record index, or all records when the index is empty.
	 * Within each record it writes only the variables in the variable subset, or all variables
	 * when the subset is empty, the created variables last, with their values for that record.
	 */
	private void writeSubset(ArrayList<Variable> variables, ArrayList<Variable> createdVariables, TransformDefinition transformDefinition, AsciiFileFormat asciiFormat, BufferedWriter writer, String nullValue) throws Exception{
		// The data file's variables come first and the created ones last, so a position below
		// variables.size() refers to a value in the data record.
		ArrayList<Variable> columns = new ArrayList<Variable>(variables);
		columns.addAll(createdVariables);
		// Maps each created variable to its values in record order; these are read with r cast to
		// int.
		LinkedHashMap<Variable, ArrayList<? extends Object>> createdValues = transformDefinition.gatherVariablesInformation();
		// No comma follows the last column the subset keeps.
		int lastColumn = columns.size()-1;
		while(lastColumn>0 && subsetTransformer.getVariableSubset().size()>0 && !subsetTransformer.getVariableSubset().contains(columns.get(lastColumn))) lastColumn--;
		// Every record is visited, but only those passing the record-index test are written.
		for (long r=0; r<dataFile.getRecordCount(); r++) {
			if(transformDefinition.getRecordIndex().size()==0 || transformDefinition.getRecordIndex().contains(r)){
				ArrayList<? extends Object> dataRecord = dataFile.getDataSource().getRecord(r);
				int i=0;
				for(Variable var: columns){
					if(subsetTransformer.getVariableSubset().contains(var) || subsetTransformer.getVariableSubset().size()==0){	
        		
        		
		        		// Values for created variables come from their own list at position r, not
		        		// from the data record.
		        		Object dataValue = i<variables.size() ? dataRecord.get(i) : createdValues.get(var).get((int) r);
		        		String result = "";
		        		String spaces="";
		        		int remaining=0;
		        		char[] array;
		        		int width = var.getTextDisplayWidth(); 
		        		
						if (dataValue != null) {
						   	result = dataValue + ""; 
						   }
							
						if(result.equals("NaN")){
									result="";
						}
						
			            switch (asciiFormat.getAsciiFormat()) {
					    case CSV:
						      if(result != null ){ 
								   	
								   	result = adjustOutput(result,width);
								   	if(result.contains(",") || result.contains("\"")){
								   		result = result.replaceAll("\"", "\"\"");
								   		result = "\"" + result + "\"";
								   	}
							    }		   	
							    // i counts every column, whether kept or not, so it is compared
							    // with the index of the last kept column; for columns a,b,c,d with
							    // subset {a,c}, lastColumn is 2 and c gets no comma.
							    if(i!=lastColumn){
								    result = result + ",";
							    }
						      break;
						      
						   case CSV_SQL:
							   if(result == null || result.isEmpty()){ 
								   	result = nullValue;
							   }else{
								   	
								   	result = adjustOutput(result,width);
								   	if(result.contains(",") || result.contains("\"") || result.equalsIgnoreCase("null")){
								   		result = result.replaceAll("\"", "\"\"");
								   		result = "\"" + result + "\"";
								   	}
							   }
							   if(i!=lastColumn){
								   result = result + ",";
							   }
							   
						      break;
						      
						   case DELIMITED:
							    if(result != null){
							    	result = adjustOutput(result,width);
							    }
							    
								result = result + "\t"; 
						      break;
						
						   case FIXED:
							 
						   	  	result = adjustOutput(result,width);
						    	if(result.endsWith(".0")){
							   		result = result.substring(0,result.length()-2);
							   	}
							   	if(var.getDataType()==Variable.DATA_TYPE.NUMERIC){
							   			// append space based on number
							   			remaining=Math.max(0, width-result.length());
										spaces = new String (new char[remaining]).replace('\0', ' ');
										result = spaces + result;
								}else{
										// cut string
										array = Arrays.copyOf(result.toCharArray(), width);
										result = new String(array).replace('\0', ' ');
								}
						      break;
			            }
			       
						writer.write(result);
					}
					// The counter advances for skipped columns too, which keeps it aligned with
					// positions in dataRecord.
					i++;
        		}
				// Records that are skipped produce no line at all.
				writer.write("\n");
			}
			// The progress count covers every record visited, including those that were skipped.
			if(showProgress){
				if(r%RECORD_THRESHOLD==0){
		    		System.out.println((r) + "/" + dataFile.getRecordCount());
				}else if(r==dataFile.getRecordCount()-1){
					System.out.println((r+1) + "/" + dataFile.getRecordCount());
				}
				
			}
        }
	}


	public DataFile getDataFile() {
		return dataFile;
	}
	public void setDataFile(DataFile dataFile) {
		this.dataFile = dataFile;
	}
	public AsciiExportOptions getAsciiExportoptions() {
		return asciiExportOptions;
	}
	public void setAsciiExportoptions(AsciiExportOptions asciiExportoptions) {
		this.asciiExportOptions = asciiExportoptions;
	}

	public Transformer getSubsetTransformer() {
		return subsetTransformer;
	}

	/**
	 * Setting null makes writeFormattedData write the full data with no created variables.
	 */
	public void setSubsetTransformer(Transformer subsetTransformer) {
		this.subsetTransformer = subsetTransformer;
	}

	/**
	 * A true value makes the write methods print progress even when the data source has its own
	 * progress reporting turned off.
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}
