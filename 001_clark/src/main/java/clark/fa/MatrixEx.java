package clark.fa;

import clark.fa.execute.StateComposition;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;

public class MatrixEx implements Serializable {

    int state;

    CharFDA fa;

    public MatrixEx(CharFDA fa) {
        setFA(fa);
    }

    public CharFDA getFA() {
        return fa;
    }

    public void setFA(CharFDA fa) {
        this.fa = fa;
        state = this.fa.getRootState();
    }

    public MatrixEx reproduce() {
        MatrixEx toReturn = new MatrixEx(fa);
        toReturn.setState(getState());
        return (toReturn);
    }

    public MatrixEx reproduceRoot() {
        return new MatrixEx(fa);
    }

    public int getState() {
        return (state);
    }

    public void setState(int state) {
        this.state = state;
    }

    public char[] getArcs() {
        int length = getStateArcsNumbers(state);
        char[] toRet = new char[length];
        int i = 0;
        int end = state + length;
        for (int index = state; index < end; index++) {
            toRet[i] = getArc(index);
            i++;
        }
        return toRet;
    }

    public char getArc(int index) {
        return ((char) (fa.getArcs()[0][index] & 0xFFFF));
    }

    public int getStateArcsNumbers(int stateNumber) {
        return ((fa.getArcs()[0][stateNumber] >> 16) & 0xFFFF);
    }

    public int getNext(char value) {
        int left = state;
        int right = state + getStateArcsNumbers(state) - 1;
        int m = (left + right) / 2;
        while ((left <= right) && (getArc(m) != value)) {
            if (getArc(m) < value)
                left = (m + 1);
            else
                right = (m - 1);
            m = (left + right) / 2;
        }

        if (right < left) {
            return -1;
        }
        return Math.abs(fa.getArcs()[1][m]);
    }

    public int getNext() {
        return Math.abs(fa.getArcs()[1][state]);
    }

    public int getNext(Object key) {
        String keyS = key.toString();
        int i = 0;
        int curState;
        int oldState = state;
        curState = state;
        while ((curState != -1) && (i < keyS.length())) {
            curState = getNext(keyS.charAt(i));
            i++;
            state = curState;
        }
        state = oldState;
        return curState;
    }

    public int canMove(String value, char delimiterHandledAsArc) {
        return (getNext(
            delimiterHandledAsArc + value + delimiterHandledAsArc));
    }

    public int canMove(char value) {
        return getNext(value);
    }

    public int getNext(char value, char fallback) {
        int left = state;
        int right = state + getStateArcsNumbers(state) - 1;
        int m = (left + right) / 2;
        while ((left <= right) && (getArc(m) != value)) {
            if (getArc(m) < value)
                left = (m + 1);
            else
                right = (m - 1);
            m = (left + right) / 2;
        }

        if (right < left) {
            if (value > '\b')
                return getNext(fallback);
            else
                return -1;
        }

        return Math.abs(fa.getArcs()[1][m]);
    }

    public int getNext(Object key, char fallback) {
        String keyS = key.toString();

        int i = 0;
        int curState;
        int oldState = state;
        curState = state;
        while ((curState != -1) && (i < keyS.length())) {
            curState = getNext(keyS.charAt(i), fallback);
            i++;
            state = curState;
        }
        state = oldState;
        return curState;
    }

    private String[] getVariableNames(int stateNumber) {

        int init = stateNumber, numbers = getStateArcsNumbers(stateNumber);
        int i = 0;
        int end = stateNumber + numbers;
        String[] variables = new String[numbers];

        for (int index = init; index < end; index++) {
            variables[i] = "" + getArc(index);
            i++;
        }

        return variables;
    }

    public int getNext(
        Object obj,
        char delimiterHandledAsArc,
        Hashtable currentRepresentation,
        int[] slots,
        LinkedList currentList,
        String previousVariableName,
        int mode) {
        String s = obj.toString();
        int index = slots[4];
        int tempState = state;
        int old = state;

        if (index == -1) {
            index++;
            state = getNext(s.charAt(index), delimiterHandledAsArc);
            index++;
            tempState = state;
        }

        boolean skipVariables = false;
        while (state != -1 && index < s.length()) {

            if (slots[4] == -1) {
                // look for the arc that starts a variable
                state = getNext('\u0004');
            } else {
                if (previousVariableName == null) {
                    state = -1;
                }
                if (mode != 2) {
                    skipVariables = true;
                }
            }

            if (!skipVariables) {
                if (state != -1) {
                    if (slots[4] == -1)
                        currentList.add(
                            new StateComposition(
                                fa,
                                slots[1],
                                tempState,
                                currentRepresentation,
                                slots[0],
                                slots[2],
                                slots[3],
                                index,
                                null,
                                -1,
                                -1));
                    int tempIndex =
                        handleVariables(
                            currentRepresentation,
                            s,
                            index,
                            delimiterHandledAsArc,
                            slots,
                            currentList,
                            previousVariableName,
                            mode);

                    slots[4] = -1;
                    slots[5] = -1;
                    mode = -1;
                    if (tempIndex != -1) {
                        index = tempIndex;
                        tempState = state;
                        continue;
                    }
                } else {
                    slots[4] = -1;
                }
            }

            state = tempState;
            tempState = getNext(s.charAt(index),
                    delimiterHandledAsArc);
            index++;
            state = tempState;
        }

        state = old;
        return tempState;
    }

    public int handleVariables(
        Hashtable currentRepresentation,
        String s,
        int index,
        char delimiterHandledAsArc,
        int slots[],
        LinkedList currentList,
        String previousVariableName,
        int mode) {

        String[] names = getVariableNames(state);
        Object[] info = null;
        String name;
        if (previousVariableName != null) {
            if (mode == 2) {
                int pos = Arrays.binarySearch(names, previousVariableName);
                pos++;
                if (pos == names.length) {
                    return -1;
                }
                name = names[pos];
            } else {
                name = previousVariableName;
            }
        } else {
            name = names[0];
        }

        int returnFromExec = -1;
        if (mode == -1) {
            currentList.add(new StateComposition(
                fa,
                slots[1],
                state,
                currentRepresentation,
                slots[0],
                slots[2],
                slots[3],
                index,
                name,
                2,
                index));
        }

        returnFromExec =
            handleVariable(
                name,
                currentRepresentation,
                s,
                index,
                delimiterHandledAsArc,
                slots,
                currentList);

        return returnFromExec;
    }

    public int handleVariable(
        String variableName,
        Hashtable currentRepresentation,
        String s,
        int index,
        char delimiterHandledAsArc,
        int slots[],
        LinkedList currentList) {

        Object[] info = (Object[]) fa.getVariables().get(variableName);

        state = getNext(variableName.charAt(0));

        String tempCurrentValue =
            (String) currentRepresentation.get(variableName);

        int tempIndex = index;

        if (tempCurrentValue != null) {
            if (tempIndex + tempCurrentValue.length() <= s.length()
                && s.substring(tempIndex, tempIndex + tempCurrentValue.length())
                    .equals(tempCurrentValue)) {
                tempIndex += tempCurrentValue.length();
                state = canMove('\u0004');
                state = canMove('\t');
            } else
                tempIndex = -1;

        } else {
            tempIndex = index;
            state = getNext('\u0004');
            tempIndex =
                initVariableValue(
                    delimiterHandledAsArc,
                    s,
                    index,
                    tempIndex,
                    (MatrixEx) info[0],
                    ((Boolean) info[1]).booleanValue(),
                    slots,
                    currentList,
                    currentRepresentation,
                    variableName);
        }

        return tempIndex;
    }

    public int initVariableValue(
        char delimiterHandledAsArc,
        String s,
        int originIndex,
        int index,
        MatrixEx auxFA,
        boolean greedy,
        int slots[],
        LinkedList currentList,
        Hashtable currentRepresentation,
        String variableName) {
        int testIndex;
        int tempState;
        int finalIndex = -1;

        testIndex = index;
        int tempTempState = -1;

        state = getNext(s.charAt(testIndex),
                delimiterHandledAsArc);
        testIndex++;
        while (!(state == -1) && (testIndex < s.length())) {
            tempState = getNext('\t');
            if (!(tempState == -1)
                && (auxFA == null
                    || (auxFA.getNext(
                        s.substring(originIndex, testIndex),
                        '\u0006')
                        == -1))) {
                finalIndex = testIndex;
                tempTempState = tempState;

                currentRepresentation.put(
                    variableName,
                    s.substring(originIndex, testIndex));
                currentList.add(
                    new StateComposition(
                        fa,
                        slots[1],
                        (greedy) ? tempState : state,
                        currentRepresentation,
                        slots[0],
                        slots[2],
                        slots[3],
                        testIndex,
                        variableName,
                        1,
                        originIndex
                    ));
                if (!greedy) {
                    break;
                }
            }
            state = getNext(s.charAt(testIndex),
                    delimiterHandledAsArc);
            testIndex++;
        }
        if (!(tempTempState == -1)) {
            state = tempTempState;
            currentList.removeLast();
        }
        return finalIndex;
    }

    public int canMove(
        String value,
        char delimiterHandledAsArc,
        char fallback,
        int[] slots,
        LinkedList currentList,
        Hashtable currentRepresentation,
        String variableName,
        int mode) {
        return (
            getNext(
                delimiterHandledAsArc + value + delimiterHandledAsArc,
                fallback,
                currentRepresentation,
                slots,
                currentList,
                variableName,
                mode));
    }

    public int canMove(
        String value,
        char delimiterHandledAsArc,
        char fallback) {
        return (
            getNext(delimiterHandledAsArc + value + delimiterHandledAsArc,
                    fallback));
    }

    public boolean isFinal() {
        return (fa.getArcs()[1][state] <= 0);
    }

    public Object getReturnObject() {
        return getObject(fa.getReturnObjects(), state);
    }

    public static Object getObject(AVLMatrix head, int key) {
        if (head.getValue() == key)
            return head.getObject();
        else if (head.getValue() > key)
            return getObject(
                head.getLeft(),
                key);
        else {
            return getObject(
                head.getRight(),
                key);
        }

    }

}
