/*
 * Holds one ECG record as a serializable bean: scalar measurements, two diagnosis texts and twelve
 * byte arrays. Every accessor only reads or writes its field, with no validation, conversion or
 * copying, so the arrays are shared with whoever set or read them.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class ECGData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and version are primitives, unlike the Long id of the other beans, so an unset record
	 * reads id 0 and version 0 rather than null.
	 */
	private long id;
	private int version;
	/**
	 * Each int measurement defaults to 0 when never set, which cannot be told apart from a real 0.
	 */
	private int heartRate;
	private String patiName;
	private String fhp;
	private String flp;
	private int pr;
	private int qrs;
	private int qt;
	private int qtc;
	private int paxis;
	private int qrsaxis;
	private int taxis;
	/**
	 * rv5 and sv1 are the only fractional values in the record; this class fixes no unit for them.
	 */
	private double rv5;
	private double sv1;
	/**
	 * Both diagnosis results are free text, with no length or format check here.
	 */
	private String autoDiagnosisResult;
	private String manulDiagnosisResult;
	/**
	 * Each byte array is kept as given and may be null; serializing the record writes every
	 * non-null array in full, so the payload grows with all twelve arrays.
	 */
	private byte[] aVf;
	private byte[] aVl;
	private byte[] aVr;
	private byte[] v1;
	private byte[] v2;
	private byte[] v3;
	private byte[] v4;
	private byte[] v5;
	private byte[] v6;
	private byte[] vI;
	private byte[] vII;
	/**
	 * No array is required to share a length with any other.
	 */
	private byte[] vIII;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public String getPatiName() {
		return patiName;
	}

	public void setPatiName(String patiName) {
		this.patiName = patiName;
	}

	public String getFhp() {
		return fhp;
	}

	public void setFhp(String fhp) {
		this.fhp = fhp;
	}

	public String getFlp() {
		return flp;
	}

	public void setFlp(String flp) {
		this.flp = flp;
	}

	public int getPr() {
		return pr;
	}

	public void setPr(int pr) {
		this.pr = pr;
	}

	public int getQrs() {
		return qrs;
	}

	public void setQrs(int qrs) {
		this.qrs = qrs;
	}

	public int getQt() {
		return qt;
	}

	public void setQt(int qt) {
		this.qt = qt;
	}

	public int getQtc() {
		return qtc;
	}

	public void setQtc(int qtc) {
		this.qtc = qtc;
	}

	public int getPaxis() {
		return paxis;
	}

	public void setPaxis(int paxis) {
		this.paxis = paxis;
	}

	public int getQrsaxis() {
		return qrsaxis;
	}

	public void setQrsaxis(int qrsaxis) {
		this.qrsaxis = qrsaxis;
	}

	public int getTaxis() {
		return taxis;
	}

	public void setTaxis(int taxis) {
		this.taxis = taxis;
	}

	public double getRv5() {
		return rv5;
	}

	public void setRv5(double rv5) {
		this.rv5 = rv5;
	}

	public double getSv1() {
		return sv1;
	}

	public void setSv1(double sv1) {
		this.sv1 = sv1;
	}

	public String getAutoDiagnosisResult() {
		return autoDiagnosisResult;
	}

	public void setAutoDiagnosisResult(String autoDiagnosisResult) {
		this.autoDiagnosisResult = autoDiagnosisResult;
	}

	public String getManulDiagnosisResult() {
		return manulDiagnosisResult;
	}

	public void setManulDiagnosisResult(String manulDiagnosisResult) {
		this.manulDiagnosisResult = manulDiagnosisResult;
	}

	/**
	 * Accessor names append the field name unchanged after get or set, as in getaVf and setvII,
	 * rather than capitalizing its first letter.
	 */
	public byte[] getaVf() {
		return aVf;
	}

	public void setaVf(byte[] aVf) {
		this.aVf = aVf;
	}

	public byte[] getaVl() {
		return aVl;
	}

	public void setaVl(byte[] aVl) {
		this.aVl = aVl;
	}

	public byte[] getaVr() {
		return aVr;
	}

	public void setaVr(byte[] aVr) {
		this.aVr = aVr;
	}

	public byte[] getV1() {
		return v1;
	}

	public void setV1(byte[] v1) {
		this.v1 = v1;
	}

	public byte[] getV2() {
		return v2;
	}

	public void setV2(byte[] v2) {
		this.v2 = v2;
	}

	public byte[] getV3() {
		return v3;
	}

	public void setV3(byte[] v3) {
		this.v3 = v3;
	}

	public byte[] getV4() {
		return v4;
	}

	public void setV4(byte[] v4) {
		this.v4 = v4;
	}

	public byte[] getV5() {
		return v5;
	}

	public void setV5(byte[] v5) {
		this.v5 = v5;
	}

	public byte[] getV6() {
		return v6;
	}

	public void setV6(byte[] v6) {
		this.v6 = v6;
	}

	public byte[] getvI() {
		return vI;
	}

	public void setvI(byte[] vI) {
		this.vI = vI;
	}

	public byte[] getvII() {
		return vII;
	}

	public void setvII(byte[] vII) {
		this.vII = vII;
	}

	public byte[] getvIII() {
		return vIII;
	}

	public void setvIII(byte[] vIII) {
		this.vIII = vIII;
	}
}
