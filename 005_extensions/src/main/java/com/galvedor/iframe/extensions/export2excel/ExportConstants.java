package com.galvedor.iframe.extensions.export2excel;

/**
 * This interface defines the variables used in this module
 *
 */
public interface ExportConstants {
    
    /** property key for the method names of the getters and setters seperated by a semicolon */
    public final String EXPORT2EXCEL_GETTER_SETTER_METHOD_LIST = "AttributeList";

    /** property key for the list of the getters seperated by a semicolon which represents the header row in the Excel Spreadsheet */
    public final String EXPORT2EXCEL_DESCRIPTIVE_METHOD_LIST = "DescriptiveMethodList";

    /** property key for the SQL mapping path to be invoked */
    public final String EXPORT2EXCEL_TO_BE_INVOKED_SQL_MAPPING_PATH = "SQLMappingPath";

    /** property key for the name of the class to be instantiated for value objects that is extracted from the Excel Spreadsheet */
    public final String IMPORT_FROM_EXCEL_TRANSFEROBJECT_CLASS_NAME = "ToClassName";

    /** property key for the list of value objects that is extracted from the Excel Spreadsheet */
    public final String LIST_OF_TRANSFER_OBJECT_EXTRACT_FROM_EXCEL_FILE = "TransferObjectList";
}
