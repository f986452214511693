/*
 * Parses a contract-status JSON reply of the form result.data.contracts into Contract objects,
 * each with its beacons decoded from hex strings. During parsing, the beacons of all contracts are
 * also gathered into one flat list. The lookup methods compare those beacons with
 * BeaconCallbackDispatcher.currentInfo, the beacon resolved last, to find the matching contract or
 * status flag. Missing keys make the constructor throw JSONException.
 */
package app.beacon4

import app.beacon.HexCodePair
import org.json.JSONArray
import org.json.JSONObject

internal class ContractResponse(mResponse:JSONObject) {
    // 契約状態リストを保持
    private val contracts:ArrayList<Contract>
    // ビーコン一覧
    private val beaconEntries:ArrayList<HexCodePair>
    private val contractsJson : JSONArray

    init {
        contracts = ArrayList()
        beaconEntries = ArrayList()
        val result:JSONObject = mResponse.getJSONObject("result")
        val data:JSONObject = result.getJSONObject("data")
        data.get("statusCheckDate").toString()
        contractsJson = data.getJSONArray("contracts")
        for (i in 0 until contractsJson.length()) {
            val oneContract:JSONObject = contractsJson.getJSONObject(i)
            val contract: Contract = Contract(oneContract)
            contracts.add(contract)
            beaconEntries.addAll(contract.beacons)
        }
    }

    /**
     * Inner, so each Contract holds a reference to the response that built it.
     */
    inner class Contract {
        val parameterId: String
        val statusFlag: Int
        private val rawBeacons: ArrayList<String>
        val beacons: ArrayList<HexCodePair>

        constructor(mContract:JSONObject) {
            rawBeacons = ArrayList()
            beacons = ArrayList()
            parameterId = mContract.getString("sdkParameterId")
            statusFlag = mContract.getInt("statusFlag")
            // 契約状態に係るビーコンを取得
            val mBeacons:JSONArray = mContract.getJSONArray("beaconMm")
            for (i in 0 until mBeacons.length()) {
                val beaconMm:String = mBeacons.getString(i)
                rawBeacons.add(beaconMm)
                // The first four hex characters give the major and the rest the minor, as decimal
                // strings: "00100A0B" gives major "16" and minor "2571". Entries shorter than four
                // characters throw.
                val major:String = beaconMm.substring(0, 4).toInt(16).toString()
                val minor:String = beaconMm.substring(4).toInt(16).toString()
                beacons.add(HexCodePair(major, minor))
            }
        }
    }

    /**
     * Returns the first contract that has a matching beacon, in list order.
     */
    fun getActiveContract(): Contract? {
        // 最後にレゾルブしたビーコン情報を取得
        val info: HexCodePair? = BeaconCallbackDispatcher.currentInfo
        for (contract in contracts) {
            for (beacon in contract.beacons) {
                if (beacon.toHexString() == info?.toHexString()) {
                    // ビーコンが一致した最初の契約を返す
                    return contract
                }
            }
        }
        return null
    }

    fun getActiveStatus(): Int {
        // 一致するビーコンが無い場合は3を返す
        var result: Int = 3
        // 最後にレゾルブしたビーコン情報を取得
        val info: HexCodePair? = BeaconCallbackDispatcher.currentInfo
        contracts.forEach contractLoop@{contract ->
            contract.beacons.forEach beaconLoop@{beacon ->
                if(beacon.toHexString() == info?.toHexString()) {
                    // The loops do not stop at a match, so the last matching contract sets the
                    // result, unlike getActiveContract.
                    result = contract.statusFlag
                }

            }
        }

        return result
    }

    fun getBeacons(): ArrayList<HexCodePair> {
        // Returns the internal list itself, so changes by callers show up here.
        return beaconEntries
    }

    fun isContractsNull(): Boolean {
        // True when the array is empty or its first entry is JSON null.
        return   contractsJson.isNull(0)
    }
}
