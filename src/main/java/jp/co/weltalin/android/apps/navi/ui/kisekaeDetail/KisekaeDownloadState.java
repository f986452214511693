package jp.co.weltalin.android.apps.navi.ui.kisekaeDetail;

    /**
     * ダウンロード状態
     */
    public enum KisekaeDownloadState {
        NONE, 
        DOING_META_DATA, //メタデータダウンロード中
        FINISH_META_DATA, //メタデータダウンロード完了
        DOING_COLLECT_SPLITFILES, //分割ファイルをまとめる
        FINISH_COLLET_SPLITFILES, //まとめ完了
        DOING_DECRYPT, //復号している
        FINISH_DECRYPT, //復号完了
        DOING_UNZIP, //zip指定のものを解凍している
        FINISH_UNZIP, //zipの解凍完了
        DOING_EDIA_EXTRACT,
        FINISH_EDIA_EXTRACT,
        COMPLETE; //すべての処理が完了した




    }
