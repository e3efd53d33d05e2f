package com.cyralix.venustool.baseinfo;

/**
 * One entry of the part list (resources/MCU/MCUList.xml). The part is null until one is chosen.
 */
public class MCUSeletorInfo {
    private String mcuPart;
    private String series = "";
    private String mcuGroup = "";
    private String packageType = "";
    private String fwlibType = "";
    private String perisTreeFilePath = "";
    private String spPeri2FuncFilePath = "";
    private boolean codeGen;

    public String getMCUPart() { return mcuPart; }
    public String getSeries() { return series; }
    public String getMCUGroup() { return mcuGroup; }
    public String getPackageType() { return packageType; }
    public String getFwlibType() { return fwlibType; }
    public String getPerisTreeFilePath() { return perisTreeFilePath; }
    public String getSPPeri2FuncFilePath() { return spPeri2FuncFilePath; }
    public boolean isCodeGen() { return codeGen; }

    /** Fills the entry from the attributes of an MCU element of the part list. */
    public void set(String part, String series, String group, String packageType, String fwlib,
            String perisTree, String spPeri2Func, boolean codeGen) {
        this.mcuPart = part;
        this.series = series;
        this.mcuGroup = group;
        this.packageType = packageType;
        this.fwlibType = fwlib;
        this.perisTreeFilePath = perisTree;
        this.spPeri2FuncFilePath = spPeri2Func;
        this.codeGen = codeGen;
    }
}
