/*
 * Holds one class description, filled field by field through setters and read back by getters with
 * no checks or defaults, so any field may still be null. The program link is held by reference.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The description shared by the classes of one kind.
 */
public class ClassDescription implements Serializable {

    private static final long serialVersionUID = 3708778691800536796L;
    private Integer id;
    private String name;
    private String description;
    /**
     * Uses the same Program type that ClientService links to; toString prints it through Program's
     * own toString.
     */
    private Program program;

    public ClassDescription() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    @Override
    public String toString() {
        return "ClassDescription [id=" + id + ", name=" + name + ", description=" + description + ", program=" + program + "]";
    }
}
