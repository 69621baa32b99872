/*
 * Holds one parsed import entry: a file path, an optional repository, or a description of another
 * package; its parser reports an error unless exactly one of file and csar is set.
 */
package com.huawei.dsoe.tosca;

class ImportDefinitionImpl {
    private String file;
    private String repository;
    private ImportExternalCsarImpl csar;

    public String getFile() {
        return file;
    }

    public String getRepository() {
        return repository;
    }

    public ImportExternalCsarImpl getCsar() {
        return csar;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public void setCsar(ImportExternalCsarImpl csar) {
        this.csar = csar;
    }
}
