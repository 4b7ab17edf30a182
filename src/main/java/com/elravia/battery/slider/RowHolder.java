/*
 * A plain holder for eleven independent RowHost references, each exposed through its own getter
 * and setter pair. It has no logic, validation or ordering between slots. A slot stays null until
 * its setter is called, and setting one slot never affects another, so callers must check for null
 * before using a slot's getSetting or refresh.
 */
package com.elravia.battery.slider;

public final class RowHolder {
    /**
     * Slots are numbered 1 to 11; the getters and setters below are not declared in numeric order,
     * but each one touches only its matching field.
     */
    private RowHost slot1;
    private RowHost slot2;
    private RowHost slot3;
    private RowHost slot4;
    private RowHost slot5;
    private RowHost slot6;
    private RowHost slot7;
    private RowHost slot8;
    private RowHost slot9;
    private RowHost slot10;
    private RowHost slot11;

    public RowHost getSlot1() {
        return slot1;
    }

    public void setSlot1(RowHost slot1) {
        this.slot1 = slot1;
    }

    public RowHost getSlot11() {
        return slot11;
    }

    public void setSlot11(RowHost slot11) {
        this.slot11 = slot11;
    }

    public RowHost getSlot2() {
        return slot2;
    }

    public void setSlot2(RowHost slot2) {
        this.slot2 = slot2;
    }

    public RowHost getSlot3() {
        return slot3;
    }

    public void setSlot3(RowHost slot3) {
        this.slot3 = slot3;
    }

    public RowHost getSlot4() {
        return slot4;
    }

    public void setSlot4(RowHost slot4) {
        this.slot4 = slot4;
    }

    public RowHost getSlot5() {
        return slot5;
    }

    public void setSlot5(RowHost slot5) {
        this.slot5 = slot5;
    }

    public RowHost getSlot6() {
        return slot6;
    }

    public void setSlot6(RowHost slot6) {
        this.slot6 = slot6;
    }

    public RowHost getSlot7() {
        return slot7;
    }

    public void setSlot7(RowHost slot7) {
        this.slot7 = slot7;
    }

    public RowHost getSlot8() {
        return slot8;
    }

    public void setSlot8(RowHost slot8) {
        this.slot8 = slot8;
    }

    public RowHost getSlot9() {
        return slot9;
    }

    public void setSlot9(RowHost slot9) {
        this.slot9 = slot9;
    }

    public RowHost getSlot10() {
        return slot10;
    }

    public void setSlot10(RowHost slot10) {
        this.slot10 = slot10;
    }
}
