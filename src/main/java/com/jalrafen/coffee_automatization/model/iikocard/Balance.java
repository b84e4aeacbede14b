/*
 * Holds one balance read from JSON: an amount, a name and a program type code that programTypeStr
 * turns into a unit label.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class Balance {

    /**
     * An amount in the unit named by programType, so it may be fractional.
     */
    @JsonField
    private double balance;

    @JsonField
    private String name;

    @JsonField(name = "program_type")
    private int programType;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getProgramType() {
        return programType;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }

    //    0 - руб
//    1 - бонусы
//    2 - штуки
    public String programTypeStr(){
        // Codes outside 0 to 2 return an empty string, so a caller that appends the label adds
        // nothing for an unknown program type.
        switch (programType){
            case 0:
                return "р.";
            case 1:
                return "бон.";
            case 2:
                return "шт.";
            default:
                return "";
        }
    }
}
