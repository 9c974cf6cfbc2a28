/*
 * Holds an ordered list of bet objects, with each no running from 1 to size(). Adding through
 * addBet keeps each type and value pair at most once, and removeBet renumbers the bets that follow
 * the removed one. addTris rebuilds every tris bet from three dog-number lists, using the koef
 * tables of a gameDH.
 */
package greyhound.xh.m.Models.games;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class betSlip {
    @SerializedName("listofbet")
    public List<bet> listofbet = new ArrayList<>();

    public List<bet> getListofbet() {
        return listofbet;
    }

    public void setListofbet(List<bet> listofbet) {
        this.listofbet = listofbet;
    }

    /**
     * Adding a bet whose type and value are already on the slip removes the existing bet instead,
     * so two calls with the same bet leave the slip unchanged.
     */
    public void addBet(bet element)
    {
        if(!existsBet(element))
        {
            // A new bet takes the next number; for example, a list of size 2 gives no 3.
            element.setNo(listofbet.size()+1);
            listofbet.add(element);

        } else {
            removeBet(element);
        }
    }

    public void removeBet(bet element)
    {
        int index=-1;
        int noItem=0;
        // Only the first match is removed, and its no is kept so that later bets can close the
        // gap.
        for (int k=0;k<listofbet.size();k++)
        {
            if(listofbet.get(k).type.equals(element.type) && listofbet.get(k).value.equals(element.value))
            {
                index = k;
                noItem = listofbet.get(k).no;
                break;
            }
        }
        if(index>-1)
        {
            listofbet.remove(index);
            // Example: with nos 1, 2 and 3, removing bet 2 renumbers the old 3 to 2.
            for (int i=0;i<listofbet.size();i++)
            {
                if(listofbet.get(i).no>noItem)
                {
                    listofbet.get(i).setNo(listofbet.get(i).no-1);
                }
            }
        }
    }

    public boolean existsBet(bet element)
    {
        boolean result = false;
        for (int k=0;k<listofbet.size();k++)
        {
            if(listofbet.get(k).type.equals(element.type) && listofbet.get(k).value.equals(element.value))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    public void clearTris()
    {
        // Walks backwards so removing an entry does not skip the one after it. removeBet moves
        // later bets down, so the rest keep numbers 1..size().
        for(int k=listofbet.size()-1;k>-1;k--)
        {
            if ("tris".equals(listofbet.get(k).type))
            {
                removeBet(listofbet.get(k));
            }

        }
    }

    public void addTris(List<Integer> dog1, List<Integer> dog2, List<Integer> dog3, gameDH game)
    {
        // Removes earlier tris bets first, so the slip holds only the combinations built from the
        // lists passed now.
        clearTris();
        for (int k=0; k<dog1.size();k++)
        {
            for (int i=0; i<dog2.size();i++)
            {
                for(int j=0; j<dog3.size(); j++)
                {
                    // Skips any combination in which two positions share a dog number.
                    if(!dog1.get(k).equals(dog2.get(i)) && !dog3.get(j).equals(dog2.get(i)) && !dog1.get(k).equals(dog3.get(j))) {
                        // Dog numbers are 1-based, so each is reduced by one to index matrica123;
                        // for example, dogs 1, 2, 3 read [0][1][2].
                        koef dogVal = game.getKoef().getMatrica123().get(dog1.get(k) - 1).get(dog2.get(i) - 1).get(dog3.get(j) - 1);
                        // The value takes the form "1:2:3". If a number repeats within one input
                        // list, the same value is built twice, and addBet's toggle then removes
                        // it.
                        String value = String.valueOf(dog1.get(k))+":"+String.valueOf(dog2.get(i))+":"+String.valueOf(dog3.get(j));
                        bet element = new bet("tris", value, dogVal.koef);
                        addBet(element);
                    }
                }
            }
        }


    }

    public void clearAll()
    {
        // Empties the held list in place, so any reference obtained from getListofbet also sees it
        // empty.
        listofbet.clear();
    }
}
