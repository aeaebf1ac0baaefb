package cdv.liangping.mobilestation.data;

public class PraiseResult {
//	"errcode": 0,
//	"errmsg": {
//	"status": "success",
//	"praiseCount":2247
//	}
	public int praiseCount;
	
}
