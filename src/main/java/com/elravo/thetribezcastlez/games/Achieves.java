/*
 * Builds a fixed, in-memory table of numbered records once, during class initialization. Each
 * record pairs a sequential number, a type tag taken from the int constants, an Android string
 * resource id from R.string, and a text key. The table is a public static list filled by an
 * anonymous subclass's initializer. That initializer reads the type constants while it runs, so
 * they must already be set by then. Nothing in this class changes the list after it is filled.
 */
package com.elravo.thetribezcastlez.games;

import com.elravo.thetribezcastlez.R;

import java.util.ArrayList;

/**
 * Holds only static members: three int type tags, a record class and the prebuilt list.
 */
public class Achieves {
    /**
     * These tags are static but not final, so they are not compile-time constants, and Java runs
     * static initializers in textual order. If they were moved below ACHIEVES_IDS, the list
     * builder would read their default value 0 and every record would get type 0.
     */
    public static int INCREMENTAL = 0;
    public static int NON_INCREMENTAL = 1;
    /**
     * No record in ACHIEVES_IDS carries this tag; only the values 0 and 1 appear there.
     */
    public static int UNDEFINED = 2;

    /**
     * One table record with public fields set by the constructor. number is the record's 1-based
     * position in ACHIEVES_IDS, type is one of the tags above, id is an R.string resource id, and
     * stringId is a text key.
     */
    public static class AchiveData{
        public int number;
        public int type;
        public int id;
        public String stringId;
        /**
         * Copies the four arguments straight into the fields with no checks, so a type outside 0
         * to 2 or a repeated number is stored as given.
         */
        public AchiveData(int number, int type, int id, String stringId){
            this.number = number;
            this.type = type;
            this.id = id;
            this.stringId = stringId;
        }
    }

    /**
     * Filled once, when the class loads, by the instance initializer of an anonymous subclass.
     * List order is the order of the add calls. Numbers run upward from 1, so the entry with
     * number n sits at index n - 1. For example, number 23 (BathAttendant) is at index 22.
     */
    public static final ArrayList<AchiveData> ACHIEVES_IDS = new ArrayList<AchiveData>(){
        // ArrayList is Serializable, so the anonymous subclass declares its own serialVersionUID
        // to keep its serialized class identity fixed.
        private static final long serialVersionUID = 2286557576274573896L;
        {
            // Numbers must stay contiguous and follow insertion order, because the index rule
            // (index = number - 1) holds only while each add passes the next number. Inserting a
            // record mid-list would shift every later index by one. In every entry the stringId
            // text equals the name of the R.string field passed as id, so a new entry should keep
            // the two matching.
            add(new AchiveData(1, NON_INCREMENTAL, R.string.DynastyWay1, "DynastyWay1"));
            add(new AchiveData(2, NON_INCREMENTAL, R.string.DynastyWay2, "DynastyWay2"));
            add(new AchiveData(3, NON_INCREMENTAL, R.string.DynastyWay3, "DynastyWay3"));
            add(new AchiveData(4, NON_INCREMENTAL, R.string.DynastyWay4, "DynastyWay4"));
            add(new AchiveData(5, NON_INCREMENTAL, R.string.DynastyWay5, "DynastyWay5"));

            // Every record from number 6 through 39 is INCREMENTAL, while numbers 1 to 5 above are
            // NON_INCREMENTAL.
            add(new AchiveData(6, INCREMENTAL, R.string.LandscapeDesigner, "LandscapeDesigner"));
            add(new AchiveData(7, INCREMENTAL, R.string.Gardener, "Gardener"));
            add(new AchiveData(8, INCREMENTAL, R.string.Lumberjack, "Lumberjack"));
            add(new AchiveData(9, INCREMENTAL, R.string.Architect, "Architect"));
            add(new AchiveData(10, INCREMENTAL, R.string.Mason, "Mason"));
            add(new AchiveData(11, INCREMENTAL, R.string.TreasureHunter, "TreasureHunter"));
            add(new AchiveData(12, INCREMENTAL, R.string.AttentiveRegent, "AttentiveRegent"));
            add(new AchiveData(13, INCREMENTAL, R.string.Treasurer, "Treasurer"));
            add(new AchiveData(14, INCREMENTAL, R.string.Explorer, "Explorer"));
            add(new AchiveData(15, INCREMENTAL, R.string.TownPlanner, "TownPlanner"));

            add(new AchiveData(16, INCREMENTAL, R.string.Wholesaler, "Wholesaler"));
            add(new AchiveData(17, INCREMENTAL, R.string.LogisticsManager, "LogisticsManager"));
            add(new AchiveData(18, INCREMENTAL, R.string.TaxInspector, "TaxInspector"));
            add(new AchiveData(19, INCREMENTAL, R.string.Industrialist, "Industrialist"));
            add(new AchiveData(20, INCREMENTAL, R.string.Magnate, "Magnate"));
            add(new AchiveData(21, INCREMENTAL, R.string.Agronomist, "Agronomist"));
            add(new AchiveData(22, INCREMENTAL, R.string.Baker, "Baker"));
            add(new AchiveData(23, INCREMENTAL, R.string.BathAttendant, "BathAttendant"));
            add(new AchiveData(24, INCREMENTAL, R.string.Tavernkeeper, "Tavernkeeper"));
            add(new AchiveData(25, INCREMENTAL, R.string.Watchmaker, "Watchmaker"));

            add(new AchiveData(26, INCREMENTAL, R.string.OrientalMerchant, "OrientalMerchant"));
            add(new AchiveData(27, INCREMENTAL, R.string.TastyBuns, "TastyBuns"));
            add(new AchiveData(28, INCREMENTAL, R.string.MassageSalon, "MassageSalon"));
            add(new AchiveData(29, INCREMENTAL, R.string.NoshUp, "NoshUp"));
            add(new AchiveData(30, INCREMENTAL, R.string.GoldFingers, "GoldFingers"));
            add(new AchiveData(31, INCREMENTAL, R.string.OrientIsTricky, "OrientIsTricky"));

            add(new AchiveData(32, INCREMENTAL, R.string.LordOfPigs, "LordOfPigs"));
            add(new AchiveData(33, INCREMENTAL, R.string.Defender, "Defender"));
            add(new AchiveData(34, INCREMENTAL, R.string.GoblinTerror, "GoblinTerror"));
            add(new AchiveData(35, INCREMENTAL, R.string.TrollScourge, "TrollScourge"));
            add(new AchiveData(36, INCREMENTAL, R.string.GhostBuster, "GhostBuster"));
            add(new AchiveData(37, INCREMENTAL, R.string.DragonHunter, "DragonHunter"));

            add(new AchiveData(38, INCREMENTAL, R.string.Finder, "Finder"));
            add(new AchiveData(39, INCREMENTAL, R.string.Collector, "Collector"));
            // Numbers 40 and 41 are NON_INCREMENTAL inside the INCREMENTAL run, and numbers 42
            // through 58 return to INCREMENTAL.
            add(new AchiveData(40, NON_INCREMENTAL, R.string.KingsStatue, "KingsStatue"));
            add(new AchiveData(41, NON_INCREMENTAL, R.string.KingsAcademy, "KingsAcademy"));
            add(new AchiveData(42, INCREMENTAL, R.string.DungeonLord, "DungeonLord"));
            add(new AchiveData(43, INCREMENTAL, R.string.TombRaider, "TombRaider"));
            add(new AchiveData(44, INCREMENTAL, R.string.SorcerersApprentice, "SorcerersApprentice"));
            add(new AchiveData(45, INCREMENTAL, R.string.ExpertOnDwarf, "ExpertOnDwarf"));

            add(new AchiveData(46, INCREMENTAL, R.string.MysticalRich, "MysticalRich"));
            add(new AchiveData(47, INCREMENTAL, R.string.Wood, "Wood"));
            add(new AchiveData(48, INCREMENTAL, R.string.Stone, "Stone"));
            add(new AchiveData(49, INCREMENTAL, R.string.Plank, "Plank"));
            add(new AchiveData(50, INCREMENTAL, R.string.Brick, "Brick"));
            add(new AchiveData(51, INCREMENTAL, R.string.Wool, "Wool"));
            add(new AchiveData(52, INCREMENTAL, R.string.Cloth, "Cloth"));
            add(new AchiveData(53, INCREMENTAL, R.string.Admirer, "Admirer"));
            add(new AchiveData(54, INCREMENTAL, R.string.GreatWizard, "GreatWizard"));
            add(new AchiveData(55, INCREMENTAL, R.string.FastAsWind, "FastAsWind"));

            add(new AchiveData(56, INCREMENTAL, R.string.Responsible, "Responsible"));
            add(new AchiveData(57, INCREMENTAL, R.string.Photographer, "Photographer"));
            add(new AchiveData(58, INCREMENTAL, R.string.Casemates, "Casemates"));
            // Every record from number 59 through 73 is NON_INCREMENTAL.
            add(new AchiveData(59, NON_INCREMENTAL, R.string.Rescuer, "Rescuer"));
            add(new AchiveData(60, NON_INCREMENTAL, R.string.HandOfGod, "HandOfGod"));
            add(new AchiveData(61, NON_INCREMENTAL, R.string.Broker, "Broker"));
            add(new AchiveData(62, NON_INCREMENTAL, R.string.Megalopolis, "Megalopolis"));
            add(new AchiveData(63, NON_INCREMENTAL, R.string.QuestsComplete, "QuestsComplete"));
            add(new AchiveData(64, NON_INCREMENTAL, R.string.Impatient, "Impatient"));
            add(new AchiveData(65, NON_INCREMENTAL, R.string.Spender, "Spender"));

            add(new AchiveData(66, NON_INCREMENTAL, R.string.Decorator, "Decorator"));
            add(new AchiveData(67, NON_INCREMENTAL, R.string.Flashmob, "Flashmob"));
            add(new AchiveData(68, NON_INCREMENTAL, R.string.FrogKing, "FrogKing"));
            add(new AchiveData(69, NON_INCREMENTAL, R.string.Tourist, "Tourist"));
            add(new AchiveData(70, NON_INCREMENTAL, R.string.Builder, "Builder"));
            add(new AchiveData(71, NON_INCREMENTAL, R.string.Intent, "Intent"));
            add(new AchiveData(72, NON_INCREMENTAL, R.string.Miser, "Miser"));
            add(new AchiveData(73, NON_INCREMENTAL, R.string.Dovahkiin, "Dovahkiin"));


            // From number 74 onward the tags are mixed: numbers 76, 79 and 86 are NON_INCREMENTAL,
            // and the rest are INCREMENTAL.
            add(new AchiveData(74, INCREMENTAL, R.string.FarmHarvest, "FarmHarvest"));
            add(new AchiveData(75, INCREMENTAL, R.string.FarmHoney, "FarmHoney"));
            add(new AchiveData(76, NON_INCREMENTAL, R.string.FarmBuildWaterMill, "FarmBuildWaterMill"));
            add(new AchiveData(77, INCREMENTAL, R.string.FarmEgg, "FarmEgg"));
            add(new AchiveData(78, INCREMENTAL, R.string.FarmTree, "FarmTree"));
            add(new AchiveData(79, NON_INCREMENTAL, R.string.FarmUpgradeSilo, "FarmUpgradeSilo"));
            add(new AchiveData(80, INCREMENTAL, R.string.FarmMilk, "FarmMilk"));
            add(new AchiveData(81, INCREMENTAL, R.string.FarmTerritories, "FarmTerritories"));
            add(new AchiveData(82, INCREMENTAL, R.string.FarmBuildDecor, "FarmBuildDecor"));
            add(new AchiveData(83, INCREMENTAL, R.string.FarmMoveBuildings, "FarmMoveBuildings"));

            add(new AchiveData(84, INCREMENTAL, R.string.FarmLevel, "FarmLevel"));
            add(new AchiveData(85, INCREMENTAL, R.string.FarmTransportResources, "FarmTransportResources"));
            add(new AchiveData(86, NON_INCREMENTAL, R.string.FarmShipYard, "FarmShipYard"));
            add(new AchiveData(87, INCREMENTAL, R.string.FarmFeather, "FarmFeather"));
            add(new AchiveData(88, INCREMENTAL, R.string.FarmHumans, "FarmHumans"));
            // This is the last record, number 89 at index 88, so ACHIEVES_IDS.size() is 89 once
            // class initialization finishes. A record appended after it would take number 90.
            add(new AchiveData(89, INCREMENTAL, R.string.HarpyDefeat, "HarpyDefeat"));

        }
    };
}
